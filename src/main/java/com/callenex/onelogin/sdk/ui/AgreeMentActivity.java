package com.callenex.onelogin.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.applog.tracker.Tracker;
import com.callenex.onelogin.sdk.utils.Logger;

import onelogin.core.internal.impl.auth.PrimaryLoginManager;
import onelogin.core.internal.impl.auth.SecondaryLoginManager;
import onelogin.core.internal.impl.model.LoginTypeHolder;

/**
 * Shows an agreement page in a WebView. The URL arrives as the "web_intent" extra set by
 * PrivacyClickListener.
 */
public class AgreeMentActivity extends Activity {


    private Context mContext;
    private WebView mWebView;
    private View mGoback;
    private LoginPageConfig mLoginPageConfig;

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        Tracker.dispatchTouchEvent(paramMotionEvent);
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    private void initView() {
        try {
            // View IDs come from the login page config. A lookup that returns null throws here,
            // and the exception is caught and logged, leaving no back handler.
            mGoback = findViewById(mLoginPageConfig.getPrivacyBackId());
            mWebView = findViewById(mLoginPageConfig.getPrivacyWebViewId());
            mGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    Tracker.onClick(paramView);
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
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);

            mWebView.setWebChromeClient(new WebChromeClient());

            mWebView.setWebViewClient(new SubWebViewClient(this));

            // Null when the extra is absent.
            String str = getIntent().getStringExtra("web_intent");

            Tracker.loadUrl(mWebView, str);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Only model "0", or model "1" with type 2, gets a config. Otherwise it stays null,
        // setContentView below throws, and the page stays empty.
        LoginTypeHolder bean = LoginTypeHolder.getInstance();
        String pageFlag = bean.getModel();
        int loginType = bean.getType();
        if (pageFlag.equals("0")) {
            mLoginPageConfig  = PrimaryLoginManager.getInstance().getLoginPageConfig();
        } else if(pageFlag.equals("1") && loginType == 2){
            mLoginPageConfig = SecondaryLoginManager.getInstance().getLoginPageConfig();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // 67108864 is FLAG_TRANSLUCENT_STATUS and 134217728 is FLAG_TRANSLUCENT_NAVIGATION.
            // They are only applied on API 21 and later.
            window.addFlags(67108864);
            window.addFlags(134217728);
        }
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
     * Called by the back view; it just finishes this page.
     */
    public void stop() {
        finish();
    }
}
