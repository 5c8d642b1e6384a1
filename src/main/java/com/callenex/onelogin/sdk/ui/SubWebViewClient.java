package com.callenex.onelogin.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the agreement's web links in AgreeMentActivity's WebView and hands other schemes (tel:,
 * mailto: ...) to the app that handles them.
 */
public class SubWebViewClient extends WebViewClient {

    private final AgreeMentActivity activity;

    public SubWebViewClient(AgreeMentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
