package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/*
 * Stand-in for the Weibo SDK (stubs/android, see README). Sign-in is not rebuilt: authorize
 * starts the Weibo client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class UsersAPI {

    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /** Reports the profile the client returned with the token of this uid. */
    public void show(long uid, RequestListener listener) {
        if (!String.valueOf(uid).equals(token.getUid())) {
            listener.onWeiboException(new WeiboException("{\"error_code\":\"21321\",\"error\":\"uid mismatch\"}"));
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", uid);
            user.put("screen_name", token.getValues().getString("screen_name", ""));
            user.put("avatar_large", token.getValues().getString("avatar_large", ""));
            listener.onComplete(user.toString());
        } catch (Exception e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
