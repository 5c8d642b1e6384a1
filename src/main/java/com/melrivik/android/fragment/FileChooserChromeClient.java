/*
 * Forwards WebView chrome events to the owning H5Fragment. A file-chooser request stores the
 * page's callback on the fragment and opens its image picker, and a new page title makes the
 * fragment resync its title.
 */
package com.melrivik.android.fragment;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.applog.tracker.Tracker;

class FileChooserChromeClient extends WebChromeClient {
    final H5Fragment host;

    FileChooserChromeClient(H5Fragment host) {
        this.host = host;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        host.filePathCallback = filePathCallback;
        host.openImagePicker();
        // Returning true claims the request, so the fragment must later answer the stored
        // callback.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        host.syncTitle();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Tracker.onProgressChanged(this, view, newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
