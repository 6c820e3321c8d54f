package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/*
 * Stand-in for the Weibo SDK (stubs/android, see README). Sign-in is not rebuilt: authorize
 * starts the Weibo client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private Bundle values = new Bundle();

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.uid = bundle.getString("uid", "");
            accessToken.token = bundle.getString("access_token", "");
            accessToken.values = bundle;
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /** Everything the client returned with the token (the profile too). */
    public Bundle getValues() {
        return values;
    }
}
