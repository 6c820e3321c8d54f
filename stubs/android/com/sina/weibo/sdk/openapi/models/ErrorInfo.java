package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

/*
 * Stand-in for the Weibo SDK (stubs/android, see README). Sign-in is not rebuilt: authorize
 * starts the Weibo client (asked of the package manager) for a result, and what that result
 * carries is what the listeners report.
 */
public class ErrorInfo {

    public String error;
    public String error_code;

    public static ErrorInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ErrorInfo info = new ErrorInfo();
            info.error = object.optString("error");
            info.error_code = object.optString("error_code");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code;
    }
}
