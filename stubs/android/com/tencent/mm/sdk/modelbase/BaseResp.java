package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/*
 * Stand-in for the WeChat SDK (stubs/android, see README). Sign-in is not rebuilt: "installed"
 * is asked of the package manager, a request starts the WeChat client, and the answer the
 * client sends back to the app is handed to the app's handler.
 */
public abstract class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
    }
}
