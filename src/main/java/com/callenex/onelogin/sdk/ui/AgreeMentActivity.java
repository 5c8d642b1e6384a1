/*
 * Shows an agreement page in a WebView, inside a layout taken from the login page config of
 * whichever manager is active. onCreate picks that config from LoginTypeHolder's model and type,
 * then sets the layout, finds the back view and web view by the config's ids, and loads the URL
 * passed in the "web_intent" extra. The back view closes the page through stop. Touches and clicks
 * are also passed to Tracker.
 */
package com.callenex.onelogin.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.applog.tracker.Tracker;
import com.callenex.onelogin.sdk.utils.Logger;

import onelogin.core.internal.impl.auth.PrimaryLoginManager;
import onelogin.core.internal.impl.auth.SecondaryLoginManager;
import onelogin.core.internal.impl.model.LoginTypeHolder;

public class AgreeMentActivity extends Activity {


    private Context mContext;
    private WebView mWebView;
    private View mGoback;
    /**
     * Set only in onCreate: from the primary manager for model "0", from the secondary manager for
     * model "1" with type 2, and otherwise left null.
     */
    private LoginPageConfig mLoginPageConfig;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracker sees every touch before the views do; the return value is the one from the
        // default dispatch.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void initView() {
        // Any exception while finding the views or setting the listener is printed and logged
        // rather than thrown, and onCreate still goes on to loadWebView.
        try {
            mGoback = findViewById(mLoginPageConfig.getPrivacyBackId());
            mWebView = findViewById(mLoginPageConfig.getPrivacyWebViewId());
            mGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("隐私协议初始化失败", e.toString());
        }
    }

    private void loadWebView() {
        try {
            // JavaScript, DOM storage and databases are enabled for the page, file access is
            // disabled and content access is allowed; wide viewport lets the page's viewport meta
            // tag set its layout width.
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);

            mWebView.setWebChromeClient(new WebChromeClient());

            mWebView.setWebViewClient(new SubWebViewClient(this));

            // The URL comes from the "web_intent" extra that PrivacyClickListener puts on the
            // intent, and it is loaded through Tracker with this web view.
            Tracker.loadUrl(mWebView, getIntent().getStringExtra("web_intent"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginTypeHolder bean = LoginTypeHolder.getInstance();
        String model = bean.getModel();
        int type = bean.getType();
        if (model.equals("0")) {
            mLoginPageConfig  = PrimaryLoginManager.getInstance().getLoginPageConfig();
        } else if(model.equals("1") && type == 2){
            mLoginPageConfig = SecondaryLoginManager.getInstance().getLoginPageConfig();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flags are only applied on API 21 and later.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Layout id, view lookup and page load all depend on mLoginPageConfig; any exception from
        // them is printed and onCreate returns normally.
        try {
            //加载xml布局文件
            setContentView(mLoginPageConfig.getPrivacyLayoutId());
            initView();
            loadWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back view's click action; it closes this page.
     */
    public void stop() {
        finish();
    }
}
