package com.sina.weibo.sdk.exception;

/*
 * Stand-in for the Weibo SDK (stubs/android, see README). Sign-in is not rebuilt: authorize
 * starts the Weibo client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
