package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/*
 * Stand-in for the Weibo SDK (stubs/android, see README). Sign-in is not rebuilt: authorize
 * starts the Weibo client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
