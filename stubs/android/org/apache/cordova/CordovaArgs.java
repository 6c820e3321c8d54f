package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the modified Cordova the app is built on (stubs/android, see README): the served
 * cordova-android is an AndroidX library without the members this code calls. A real WebView
 * loads the pages; plugins come from res/xml/config.xml and are called through exec(), as the
 * page's bridge would call them.
 */
public class CordovaArgs {

    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return baseArgs.getJSONObject(index);
    }

    public String optString(int index) {
        return baseArgs.optString(index);
    }
}
