/*
 * WebViewClient for OnePassLoginFragment. Each time a page finishes loading, it loads a fixed
 * string from LoginBodyOnePass.decodeXorString into the same WebView through Tracker.
 */
package com.melrivik.android.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.model.api.LoginBodyOnePass;

class OnePassWebViewClient extends WebViewClient {
	OnePassWebViewClient(final com.melrivik.android.fragment.OnePassLoginFragment onePassLoginFragment) {
        super();
		this.owner = onePassLoginFragment;
    }

    @Override
	public void onPageFinished(WebView webView, String url) {
    	super.onPageFinished(webView, url);
		Tracker.loadUrl(webView, LoginBodyOnePass.decodeXorString(""));
    }
	final OnePassLoginFragment owner;
}
