package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/*
 * Stand-in for the QQ sign-in SDK (stubs/android, see README). Sign-in is not rebuilt: login
 * starts the QQ client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Reports the nickname and picture the client returned with the login. */
    public void getUserInfo(IUiListener listener) {
        JSONObject response = token.getResponse();
        if (token.getAccessToken() == null || response == null || !response.has("nickname")) {
            listener.onError(new UiError(100030, "no user info", "the login carried no profile"));
            return;
        }
        listener.onComplete(response);
    }
}
