package org.apache.cordova;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the modified Cordova the app is built on (stubs/android, see README): the served
 * cordova-android is an AndroidX library without the members this code calls. A real WebView
 * loads the pages; plugins come from res/xml/config.xml and are called through exec(), as the
 * page's bridge would call them.
 */
public class CordovaWebViewEngine {

    private final CordovaWebView cordovaWebView;
    private final WebView webView;
    private final List<String> history = new ArrayList<String>();
    private int index = -1;
    private TextView titleView;

    CordovaWebViewEngine(CordovaWebView cordovaWebView, WebView webView) {
        this.cordovaWebView = cordovaWebView;
        this.webView = webView;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    void loadUrl(String url) {
        while (history.size() > index + 1) {
            history.remove(history.size() - 1);
        }
        history.add(url);
        index++;
        webView.loadUrl(url);
    }

    public String getUrl() {
        return index < 0 ? null : history.get(index);
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public boolean goBack() {
        if (!canGoBack()) {
            return false;
        }
        webView.loadUrl(history.get(--index));
        return true;
    }

    /** Forward in the history. */
    public boolean goforward() {
        if (index + 1 >= history.size()) {
            return false;
        }
        webView.loadUrl(history.get(++index));
        return true;
    }

    /** This view shows the page title from now on. */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }
}
