package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/*
 * Stand-in for the WeChat SDK (stubs/android, see README). Sign-in is not rebuilt: "installed"
 * is asked of the package manager, a request starts the WeChat client, and the answer the
 * client sends back to the app is handed to the app's handler.
 */
public abstract class BaseReq {

    public String transaction;

    public abstract void toBundle(Bundle bundle);
}
