// Stand-in for ByteDance AppLog (analytics SDK): the auto-track hooks record nothing; not the real library.
package com.bytedance.applog.tracker;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;

public class Tracker {

    public static void onClick(View view) {
    }

    public static void onCheckedChanged(CompoundButton button, boolean isChecked) {
    }

    public static void onProgressChanged(WebChromeClient client, WebView view, int progress) {
    }

    /** The page still loads: the hook only wraps WebView.loadUrl. */
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /** Only looks at the event; the caller's own dispatch handles it. */
    public static void dispatchTouchEvent(MotionEvent event) {
    }
}
