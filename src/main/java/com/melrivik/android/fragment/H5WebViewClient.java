/*
 * WebViewClient for H5Fragment that cancels every SSL error and passes client certificate requests
 * to CommonUtils. On one kind of host-lookup failure, it issues two fixed loads. It routes
 * navigation by URL scheme: matching schemes start external intents, open a confirmation dialog or
 * go to the deep-link handler. Schemes without a given prefix are blocked, and the rest load in
 * the WebView. After each page finishes, it asks the fragment to sync the activity title.
 */
package com.melrivik.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.DeepLinkHandler;
import com.melrivik.android.utils.Strings;
import com.melrivik.android.utils.ToastUtils;

class H5WebViewClient extends WebViewClient {
	H5WebViewClient(final com.melrivik.android.fragment.H5Fragment h5Fragment) {
        super();
		this.owner = h5Fragment;
    }

    @Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The default implementation cancels the load too, so pages with certificate errors are
        // never shown.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        try{
        	sslErrorHandler.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
	public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // getErrorCode and getDescription need API 23, so older devices skip this handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int errorCode = webResourceError.getErrorCode();
            boolean needFix;
            // Only a host-lookup error whose description contains a fixed text triggers the two
            // loads below.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP && !TextUtils.isEmpty(webResourceError.getDescription()) && webResourceError.getDescription().toString().contains(Strings.unscramble(""))) {
                needFix = true;
            } else {
                needFix = false;
            }
			if (needFix) {
                Tracker.loadUrl(webView, LoginBodyOnePass.decodeXorString(""));
                Tracker.loadUrl(webView, Strings.unscramble(""));
            }
        }
    }

    @Override
	public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        CommonUtils.handleClientCertRequest(clientCertRequest);
    }

    @Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning true keeps the WebView from loading the URL itself. The super call returns
        // false, which lets it load.
        Uri uri = webResourceRequest.getUrl();
        // A null URI falls through to the default handling.
        if (uri != null) {
            try {
				// The scheme tests run in order and the first match wins. A scheme matched by an
				// earlier test never reaches a later branch.
				if (Strings.unscramble("").equals(uri.getScheme()) || LoginBodyOnePass.decodeXorString("").equals(uri.getScheme())) {
					this.owner.startActivity(new Intent(Strings.unscramble(""), uri));
                    return true;
                }
				if (LoginBodyOnePass.decodeXorString("").equals(uri.getScheme())) {
					this.owner.startActivity(new Intent(Strings.unscramble(""), uri));
                    return true;
                }
				if (LoginBodyOnePass.decodeXorString("").equals(uri.getScheme())) {
					// The intent URI is parsed, marked browsable and stripped of any explicit
					// component and selector. Only activities that accept browsable intents can
					// receive it.
					Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					this.owner.startActivity(intent);
                    return true;
                }
				if (Strings.unscramble("").equals(uri.getScheme())) {
					// The external app opens only after the user confirms in the dialog.
					CommonUtils.showConfirmDialog(this.owner.requireActivity(), R.string.app_name, R.string.alert_open_external_app, new View.OnClickListener() {
                        public void onClick(View view) {
                            openExternalLink(uri, view);
                        }
                    });
                    return true;
                } else if (LoginBodyOnePass.decodeXorString("").equals(uri.getScheme())) {
					DeepLinkHandler.getInstance().handleUri(this.owner.requireActivity(), uri);
					return true;
                } else if (!uri.getScheme().startsWith(Strings.unscramble(""))) {
                    return true;
                }
            } catch (Exception e1) {
                ToastUtils.showToastRes(R.string.activity_not_found);
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    private void openExternalLink(Uri uri, View v) {
        Tracker.onClick(v);
        // If the activity cannot be started, a toast is shown instead of the exception spreading.
        try {
			this.owner.startActivity(new Intent(LoginBodyOnePass.decodeXorString(""), uri));
        } catch (Exception e1) {
            ToastUtils.showToastRes(R.string.activity_not_found);
        }
    }

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// Copies the loaded page's title to the host activity.
		this.owner.syncTitle();
	}


	final H5Fragment owner;
}
