/*
 * Assembles the theme for the one-click auth page as a single chained AuthThemeConfig.Builder
 * call, and returns the builder so the caller still builds it. A new CallenexCMLoginView is set as
 * the page's content view, so each call inflates a fresh view bound to the given context. Colors
 * come from app resources through ContextCompat and the given context. The quick-login and
 * privacy-check texts are read through App.getContext() instead.
 */
package com.melrivik.android.model.onelogin;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.api.LoginBody;

public class CmOneLoginViewConfig {
    /**
     * 初始化UI界面配置
     */
    public static AuthThemeConfig.Builder initConfig(Context context) {
        // The vertical offsets stack the parts downward. The phone number sits at Y 240, the login
        // button at Y 342 with height 50 and 16 on each side, and the privacy text at Y 408 with
        // 24 on each side. The privacy box starts unchecked. The gray 0xFF999999 is used for plain
        // clause text, and the text_label_normal color is used for the clause links.
        return new AuthThemeConfig.Builder()
                /*状态栏*/
                .setStatusBar(Color.BLACK, false)
                /*自定义影藏的按钮*/
                .setAuthContentView(new CallenexCMLoginView(context))
                /*导航栏文字大头*/
                .setNavTextSize(20)
                /*导航栏文字颜色*/
                .setNavTextColor(Color.WHITE)
                /*导航栏设置颜色*/
                .setNavColor(ContextCompat.getColor(context, R.color.text_highlight_3))
                /*电话号码字体大小*/
                .setNumberSize(24, true)
                /*电话号码字体颜色*/
                .setNumberColor(ContextCompat.getColor(context, R.color.text_label_normal))
                /*电话号码偏移Y*/
                .setNumFieldOffsetY(240)
                /*登录按钮图片路径*/
                .setLogBtnImgPath(LoginBody.decodeXorString(""))
                .setLogBtnText(App.getContext().getString(R.string.one_login_quick_login), ContextCompat.getColor(context, R.color.text_label_normal), 16, false)
                /*登录按钮宽度高度*/
                .setLogBtn(-1, 50)
                /*登录按钮偏移Y*/
                .setLogBtnOffsetY(342)
                /*登录按钮左右边框写距离*/
                .setLogBtnMargin(16, 16)
                /*勾选框文字提示*/
                .setCheckTipText(App.getContext().getString(R.string.one_login_check_privacy))
                /*勾选默认的图片路径(勾选没有勾选图片路径)*/
                .setCheckBoxImgPath(OneLoginViewConfig.decodeString(""), LoginBody.decodeXorString(""), 24, 24)
                /*默认不勾选*/
                .setPrivacyState(false)
                /*隐私默认打开页面设置*/
                .setPrivacyAlignment(OneLoginViewConfig.decodeString(""), LoginBody.decodeXorString(""), context.getString(R.string.user_service_agreement,OneLoginViewConfig.decodeString("")), LoginBody.decodeXorString(""), context.getString(R.string.privacy_policy,OneLoginViewConfig.decodeString("")), null, null, null, null)
                /*协议偏移Y*/
                .setPrivacyOffsetY(408)
                /*协议左右边框距离*/
                .setPrivacyMargin(24, 24)
                /*协议字体大小*/
                .setPrivacyText(12,0xFF999999,ContextCompat.getColor(context, R.color.text_label_normal), true, false)
                /*协议颜色的验证和常容颜色的修改*/
                .setClauseColor(0xFF999999,ContextCompat.getColor(context, R.color.text_label_normal))
                /*协议的XML页面*/
                .setClauseLayoutResID(R.layout.callenex_title_layout, LoginBody.decodeXorString(""));
    }
}
