package org.apache.cordova;

import android.util.Log;

/*
 * Stand-in for the modified Cordova the app is built on (stubs/android, see README): the served
 * cordova-android is an AndroidX library without the members this code calls. A real WebView
 * loads the pages; plugins come from res/xml/config.xml and are called through exec(), as the
 * page's bridge would call them.
 */
public class LOG {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
