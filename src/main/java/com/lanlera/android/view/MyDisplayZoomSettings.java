package com.lanlera.android.view;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;

/**
 * Hides a WebView's on-screen zoom buttons while keeping pinch zoom.
 */
public class MyDisplayZoomSettings {
    public static void setZoomControlGone(WebView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.getSettings().setDisplayZoomControls(false);
        } else {
            // Before API 11 there is no setting: the WebView gets a zoom controller whose buttons are gone.
            try {
                Field field = WebView.class.getDeclaredField("mZoomButtonsController");
                field.setAccessible(true);
                ZoomButtonsController controller = new ZoomButtonsController(view);
                controller.getZoomControls().setVisibility(View.GONE);
                field.set(view, controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
