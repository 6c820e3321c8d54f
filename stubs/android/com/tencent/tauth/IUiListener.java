package com.tencent.tauth;

/*
 * Stand-in for the QQ sign-in SDK (stubs/android, see README). Sign-in is not rebuilt: login
 * starts the QQ client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
