/*
 * Hides a WebView's zoom buttons. Below Honeycomb this goes through MyDisplayZoomSettings;
 * otherwise it uses setDisplayZoomControls(false), which exists from API 11.
 */
package com.lanlera.android.view;

import android.os.Build;
import android.webkit.WebView;

public class WebViewDisplaySettings {
    public static void setWebViewDisplayControls(WebView webView){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            MyDisplayZoomSettings.setZoomControlGone(webView);
        else
            webView.getSettings().setDisplayZoomControls(false);
    }
}
