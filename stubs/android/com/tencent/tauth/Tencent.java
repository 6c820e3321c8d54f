package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/*
 * Stand-in for the QQ sign-in SDK (stubs/android, see README). Sign-in is not rebuilt: login
 * starts the QQ client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String LOGIN_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    public static final int REQUEST_LOGIN = 11101;
    /** The extra of the client's result: the login answer as JSON text. */
    public static final String KEY_RESPONSE = "key_response";

    private static Tencent lastLogin;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void logout(Context context) {
        token.setAccessToken(null);
        token.setOpenId(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ not installed", "请先安装QQ客户端"));
            return -1;
        }
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, LOGIN_ACTIVITY);
        intent.putExtra("scope", scope);
        lastLogin = this;
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Turns the client's result into the listener's callback. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject(data.getStringExtra(KEY_RESPONSE));
            if (lastLogin != null) {
                lastLogin.token.setResponse(response);
            }
            listener.onComplete(response);
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", String.valueOf(e.getMessage())));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
