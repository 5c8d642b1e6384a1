/*
 * Fragment that hosts a WebView for the URL passed in its arguments. onViewCreated builds a new
 * WebView, configures its settings, chrome client and web view client, adds it to the layout
 * container and loads the URL. H5WebViewClient calls syncTitle after each page, which copies the
 * page title to the host activity. openImagePicker starts an image pick, and onActivityResult
 * passes the chosen URI, or an empty array, to the pending filePathCallback. onDestroy detaches,
 * clears and destroys the WebView.
 */
package com.melrivik.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.BaseFragmentActivity;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.learn.LearnedKnowledgeResult;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;

public class H5Fragment extends BaseFragment {

    public static final String ARG_URL = LearnedKnowledgeResult.decodeString("");
    public static final String ARG_TITLE = JoinRoomBody.decodeXorString("");

    /**
     * Stores both title and URL. Only the URL is read back here; the shown title comes from the
     * loaded page through syncTitle.
     */
    public static H5Fragment newInstance(String title, String url) {
        H5Fragment f = new H5Fragment();
        Bundle b = new Bundle();
        b.putString(ARG_URL, url);
        b.putString(ARG_TITLE, title);
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h5;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A WebView left from an earlier view creation is destroyed before the field is replaced.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(view.getContext());
        configureWebView();
        FrameLayout container = view.findViewById(R.id.web_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The WebView is added in code and fills R.id.web_container.
        container.addView(webView, layoutParams);
        String url = getUrlArgument();
        // With no URL, a toast is shown and nothing loads; the empty WebView stays in the
        // container.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastRes(R.string.error_url_empty);
            return;
        }
        Tracker.loadUrl(webView, url);
    }

    /**
     * Returns null when no arguments were set.
     */
    private String getUrlArgument() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Mixed content is never allowed, so plain HTTP resources on HTTPS pages are blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The user agent is replaced entirely by the app's version name.
        settings.setUserAgentString(CommonUtils.getVersionName());
        webView.setWebChromeClient(new FileChooserChromeClient(H5Fragment.this));
        webView.setWebViewClient(new H5WebViewClient(H5Fragment.this));
    }

    final void syncTitle() {
        // Off the main thread, the method posts itself to the main thread and returns, because the
        // title is read from the WebView and set on the activity.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    syncTitle();
                }
            });
            return;
        }
        String title = getPageTitle();
        // An empty title leaves the activity title unchanged. The title is only set when the host
        // is a BaseFragmentActivity.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        FragmentActivity activity = requireActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitle(title);
        }
    }

    /**
     * Not assigned in this class. It is cleared after each delivered result, so each callback
     * receives one value.
     */
    ValueCallback<Uri[]> filePathCallback;
    final void openImagePicker() {
        Intent intent = new Intent(JoinRoomBody.decodeXorString(""), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result comes back to onActivityResult under REQUEST_FILE_CHOOSER.
        startActivityForResult(intent, REQUEST_FILE_CHOOSER);
    }

    private static final int REQUEST_FILE_CHOOSER = 1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // Results with no pending callback are ignored.
            if (filePathCallback == null) {
                return;
            }
            if(resultCode == Activity.RESULT_OK) {
                // A successful pick with no data string still answers with an empty array, the
                // same answer as a cancelled pick.
                String dataString = data.getDataString();
                if(TextUtils.isEmpty(dataString)) {
                    filePathCallback.onReceiveValue(new Uri[] {});
                    filePathCallback = null;
                } else {
                    filePathCallback.onReceiveValue(new Uri[] {Uri.parse(dataString)});
                    filePathCallback = null;
                }
            } else {
                filePathCallback.onReceiveValue(new Uri[] {});
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before its cache and history are cleared and it
        // is destroyed.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }
    }

    /**
     * Returns null if the view was never created.
     */
    public String getCurrentUrl() {
        if (webView == null) {
            return null;
        }
        return webView.getUrl();
    }

    public String getPageTitle() {
        if (webView == null) {
            return null;
        }
        return webView.getTitle();
    }

    private WebView webView;

}
