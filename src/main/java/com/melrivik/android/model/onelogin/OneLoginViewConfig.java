package com.melrivik.android.model.onelogin;

import android.content.Context;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.activity.LoginActivity;
import com.melrivik.android.utils.WidgetPinHelper;
import com.callenex.onelogin.sdk.client.SubSDK;
import com.callenex.onelogin.sdk.ui.LoginPageConfig;

public class OneLoginViewConfig {

    /**
     * 初始化xml UI界面配置
     */
    public static LoginPageConfig initXmlConfig(Context context) {

        return new LoginPageConfig.Builder()
                //弹窗样式
                .setDialogTheme(false, 400, 500, 50, 50, false)
                .setAuthActivityLayoutId(R.layout.callenex_login_activity)
                .setStatusBar(R.color.black, false, false)
                //设置隐私选择框旁文字
                .setprivacyRemindText(App.getContext().getString(R.string.one_login_check_privacy))
                //View ID
                .setAuthActivityViewIds(R.id.callenex_login_nav_back, R.id.callenex_login_number, R.id.callenex_login_provider,
                        R.id.callenex_login_submit_layout, R.id.callenex_login_submit_loading, R.id.callenex_login_switch_tv,
                        R.id.callenex_login_checkbox, R.id.callenex_login_agreement)
                //协议页配置
                .setWebviewActivityLayoutId(R.layout.callenex_activity_agreement)
                .setWebviewActivityViewIds(R.id.callenex_login_web_nav_iv, R.id.callenex_login_webview)
                .setExtendView(R.id.account_Login, (view) -> {
                    Tracker.onClick(view);
                    LoginActivity.start(context);
                })
                .setExtendView(R.id.callenex_login_agreement_primary2, (view) -> {
                    Tracker.onClick(view);
                    H5Activity.openPrivacyPolicy(context);
                })
                .setExtendView(R.id.callenex_login_nav_back, (view) -> {
                    Tracker.onClick(view);
                    SubSDK.quitActivity(context);
                })
                .setPrivacyPolicy(R.id.callenex_login_agreement_primary1, context.getString(R.string.user_service_agreement, WidgetPinHelper.xorDecode("")))
                .build();
    }

    /**
     * 解码经过异或处理的字符串
     */
    public static String decodeString(Object arg0) {
        String str = (String) arg0;
        char[] cArr = new char[str.length()];
        int length = str.length() - 1;
        while (length >= 0) {
            char charAt = str.charAt(length);
            int i = length - 1;
            cArr[length] = (char) (charAt ^ '/');
            if (i < 0) {
                break;
            }
            length = i - 1;
            cArr[i] = (char) (str.charAt(i) ^ '\u000e');
        }
        return new String(cArr);
    }
}
