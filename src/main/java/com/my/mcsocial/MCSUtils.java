package com.my.mcsocial;

import android.graphics.Point;
import android.view.Display;
import android.webkit.WebView;

/**
 * Small helpers for views.
 */
class MCSUtils {

    /** The size of the display in pixels. */
    static Point getDisplaySize(Display display) {
        Point size = new Point();
        // Display.getSize fills the Point passed in.
        display.getSize(size);
        return size;
    }

    /**
     * The suppression covers only this call, so callers need none.
     */
    @SuppressWarnings("deprecation")
    static void setWebViewSavePassword(WebView webView, boolean save) {
        webView.getSettings().setSavePassword(save);
    }
}
