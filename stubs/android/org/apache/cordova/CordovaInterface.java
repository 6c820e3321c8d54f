package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/*
 * Stand-in for the modified Cordova the app is built on (stubs/android, see README): the served
 * cordova-android is an AndroidX library without the members this code calls. A real WebView
 * loads the pages; plugins come from res/xml/config.xml and are called through exec(), as the
 * page's bridge would call them.
 */
public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();

    /** The result comes back to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
