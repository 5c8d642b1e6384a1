/*
 * Once the layout's view exists, builds a WebView in code, turns JavaScript on, gives its page
 * handling to an OnePassWebViewClient that holds this fragment, and adds it to the web_container
 * frame at full size. The address comes from the H5Fragment.ARG_URL argument and is loaded through
 * Tracker.loadUrl rather than on the WebView itself.
 */
package com.melrivik.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;

/** The one-pass login web page: a WebView served by OnePassWebViewClient, at the address in its arguments. */
public class OnePassLoginFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h5;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = new WebView(view.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OnePassWebViewClient(this));
        ((FrameLayout) view.findViewById(R.id.web_container)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // No arguments or an empty address leave the WebView blank, with nothing loaded and no
        // message.
        String url = getArguments() == null ? null : getArguments().getString(H5Fragment.ARG_URL);
        if (!TextUtils.isEmpty(url)) {
            Tracker.loadUrl(webView, url);
        }
    }
}
