package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/*
 * Stand-in for the WeChat SDK (stubs/android, see README). Sign-in is not rebuilt: "installed"
 * is asked of the package manager, a request starts the WeChat client, and the answer the
 * client sends back to the app is handed to the app's handler.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
