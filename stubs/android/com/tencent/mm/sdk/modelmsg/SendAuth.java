package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/*
 * Stand-in for the WeChat SDK (stubs/android, see README). Sign-in is not rebuilt: "installed"
 * is asked of the package manager, a request starts the WeChat client, and the answer the
 * client sends back to the app is handed to the app's handler.
 */
public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public void toBundle(Bundle bundle) {
            bundle.putString("_wxapi_sendauth_req_scope", scope);
            bundle.putString("_wxapi_sendauth_req_state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }
    }
}
