package com.tencent.connect.auth;

import org.json.JSONObject;

/*
 * Stand-in for the QQ sign-in SDK (stubs/android, see README). Sign-in is not rebuilt: login
 * starts the QQ client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class QQToken {

    private final String appId;
    private String accessToken;
    private String openId;
    private JSONObject response;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** The client's answer to the login, which also carries the profile. */
    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public JSONObject getResponse() {
        return response;
    }
}
