/*
 * Wraps an Android WebView with JavaScript and file access turned on, maps each config.xml feature
 * name to its android-package class, creates a plugin the first time the page's exec names it, and
 * returns each plugin result by evaluating a cordova.callbackFromNative statement that is also
 * recorded for getSentJavascript.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the modified Cordova the app is built on (stubs/android, see README): the served
 * cordova-android is an AndroidX library without the members this code calls. A real WebView
 * loads the pages; plugins come from res/xml/config.xml and are called through exec(), as the
 * page's bridge would call them.
 */
public class CordovaWebView {

    private static final String TAG = "CordovaWebView";

    private final CordovaInterface cordova;
    private final WebView webView;
    private final CordovaWebViewEngine engine;
    /** service name -> plugin class, from res/xml/config.xml */
    private final Map<String, String> features = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final List<String> sentJavascript = new ArrayList<String>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    CordovaWebView(CordovaInterface cordova) {
        this.cordova = cordova;
        webView = new WebView(cordova.getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        engine = new CordovaWebViewEngine(this, webView);
        webView.addJavascriptInterface(this, "_cordovaNative");
        readConfig();
    }

    private void readConfig() {
        int id = cordova.getActivity().getResources().getIdentifier("config", "xml",
                cordova.getActivity().getPackageName());
        if (id == 0) {
            return;
        }
        try {
            XmlResourceParser xml = cordova.getActivity().getResources().getXml(id);
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (xml.getName().equals("feature")) {
                    service = xml.getAttributeValue(null, "name");
                } else if (xml.getName().equals("param") && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    features.put(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml: " + e);
        }
    }

    public View getView() {
        return webView;
    }

    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    public String getUrl() {
        return engine.getUrl();
    }

    public boolean canGoBack() {
        return engine.canGoBack();
    }

    public void sendJavascript(String statement) {
        synchronized (sentJavascript) {
            sentJavascript.add(statement);
        }
        final String js = statement;
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    /** Every statement sent to the page, results of plugin calls included. */
    public List<String> getSentJavascript() {
        synchronized (sentJavascript) {
            return new ArrayList<String>(sentJavascript);
        }
    }

    public CordovaPlugin getPlugin(String service) {
        synchronized (plugins) {
            CordovaPlugin plugin = plugins.get(service);
            String className = features.get(service);
            if (plugin == null && className != null) {
                try {
                    plugin = (CordovaPlugin) Class.forName(className).newInstance();
                    plugin.initialize(cordova, this);
                    plugins.put(service, plugin);
                } catch (Exception e) {
                    Log.e(TAG, "cannot create plugin " + className + ": " + e);
                }
            }
            return plugin;
        }
    }

    /** The page's call of a plugin action; the result arrives through the callback id. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, arguments, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    void sendPluginResult(PluginResult result, String callbackId) {
        boolean ok = result.getStatus() == PluginResult.Status.OK
                || result.getStatus() == PluginResult.Status.NO_RESULT;
        // Cordova itself passes results through its native-to-JS message queue and bridge modes;
        // here each result becomes one callbackFromNative statement evaluated on the UI thread,
        // carrying the status ordinal and the message's JSON text inside an array.
        sendJavascript("cordova.callbackFromNative('" + callbackId + "'," + ok + ","
                + result.getStatus().ordinal() + ",[" + result.getMessage() + "],"
                + result.getKeepCallback() + ");");
    }

    void destroy() {
        webView.destroy();
    }
}
