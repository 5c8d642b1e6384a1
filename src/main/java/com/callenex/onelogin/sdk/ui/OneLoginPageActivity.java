/*
 * Shows the one-tap login page and starts login once the user has ticked the agreement box.
 * onCreate runs a fixed order: initParam picks the page config and callback from the primary or
 * secondary manager and registers this activity with it, the config's layout is set, DynamicLayout
 * applies the config, initView binds views and listeners by the config's ids, and setViewListener
 * attaches the config's extra click handlers. A failure anywhere in that order reports failure
 * through the callback and finishes the page. The login button calls the chosen manager's login,
 * and the back view only stops the loading animation.
 */
package com.callenex.onelogin.sdk.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.callenex.onelogin.sdk.client.SubCallback;
import com.callenex.onelogin.sdk.utils.CallbackUtil;

import onelogin.core.internal.impl.auth.PrimaryLoginManager;
import onelogin.core.internal.impl.auth.SecondaryLoginManager;
import onelogin.core.internal.impl.model.LoginTypeHolder;
import onelogin.core.internal.impl.view.DynamicLayout;
import onelogin.core.internal.impl.view.StatusBarHelper;

import java.util.Map;

public class OneLoginPageActivity extends Activity {

    private View mImg_back;				    //返回按钮
    private TextView mTv_number;			//手机号显示
    private TextView mTv_authProvider;		//认证服务商
    private View mSubmitLayout;				//登录按钮
    private LoadingView mLoadingView;		//等待动画
    private View mTv_switch;		    //切换登录方式
    private CheckBox mCb_check;				//协议阅读勾选框
    private TextView mTv_agree;			    //协议阅读文字内容
    /**
     * model and type are copied from LoginTypeHolder in initParam; in initView they decide the
     * provider and agreement text and which manager handles the login button.
     */
    private String model;
    private int type;
    /**
     * Stays null unless model is "0", or model is "1" with type 2; in that case the first config
     * access in onCreate throws and the failure path runs.
     */
    private LoginPageConfig mLoginPageConfig;
    /**
     * Taken from the same manager as the config, and passed to CallbackUtil.doCallback when page
     * setup throws.
     */
    private SubCallback callback;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to Tracker first; the default dispatch still decides the result.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Must run before anything reads mLoginPageConfig. Model "0" registers this activity and takes
     * the primary callback. Model "1" with type 2 registers it and takes the secondary callback.
     */
    public void initParam(){
        LoginTypeHolder bean = LoginTypeHolder.getInstance();
        model = bean.getModel();
        type = bean.getType();
        if (model.equals("0")) {
            mLoginPageConfig  = PrimaryLoginManager.getInstance().getLoginPageConfig();
            PrimaryLoginManager.getInstance().authActivity = this;
            callback = PrimaryLoginManager.getInstance().callback;
        } else if(model.equals("1") && type == 2){
            mLoginPageConfig = SecondaryLoginManager.getInstance().getLoginPageConfig();
            SecondaryLoginManager.getInstance().authActivity = this;
            callback = SecondaryLoginManager.getInstance().callback;
        }
    }

    public void initView(){
        //设置透明状态栏，控制页面是否全屏
        StatusBarHelper statusbar = new StatusBarHelper(this, mLoginPageConfig.getStatusBar_color(),  mLoginPageConfig.isLightColor());
        // init applies the config's status bar color and light flag; hideStatusBar runs after
        // init, and only when the config asks for it.
        statusbar.init();
        if(mLoginPageConfig.isHideStatusBar()) {
            statusbar.hideStatusBar();
        }

        //赋值手机号，认证服务商，登录按钮，loading动画，切换登录方式，CheckBox,文字内容
        mImg_back = findViewById(mLoginPageConfig.getNavGobackId());
        mTv_number = findViewById(mLoginPageConfig.getPhoneTxtId());
        mTv_authProvider = findViewById(mLoginPageConfig.getBrandTxtId());
        mSubmitLayout =  findViewById(mLoginPageConfig.getLoginBtnId());
        mLoadingView = findViewById(mLoginPageConfig.getLoginLoadingId());

        // Zero means no switch-login view is configured, so the lookup is skipped and mTv_switch
        // stays null.
        if(mLoginPageConfig.getOtherLoginId() != 0){
            mTv_switch = findViewById(mLoginPageConfig.getOtherLoginId());
        }

        mCb_check = findViewById(mLoginPageConfig.getPrivacyCbId());
        mTv_agree = findViewById(mLoginPageConfig.getPrivacyTxtId());

        //设置隐私协议点击事件（隐私协议条）
        setPrivacyClickListener();

        // For types 2 and 3 the provider text and agreement text are replaced with fixed strings,
        // and the agreement text opens a fixed agreement URL; this runs after
        // setPrivacyClickListener, so for these types it replaces any listener that the config's
        // privacy map put on the same view.
        if(type==2){
            mTv_authProvider.setText("手机认证服务由小沃提供");
            mTv_agree.setText("中国联通认证服务协议");//跳沃通的协议
            mTv_agree.setOnClickListener(new PrivacyClickListener(OneLoginPageActivity.this,"https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"));
        }else if(type==3){
            mTv_authProvider.setText("天翼账号提供服务");
            mTv_agree.setText("中国电信天翼账号服务条款");//跳电信的协议
            mTv_agree.setOnClickListener(new PrivacyClickListener(OneLoginPageActivity.this,"https://e.189.cn/sdk/agreement/detail.do?hidetop=true"));
        }
        //设置登录按钮点击事件

        if(model.equals("0")){
            mTv_number.setText(PrimaryLoginManager.getInstance().getPhoneNumber());
            mSubmitLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Login starts only with the box ticked, and the loading animation starts
                    // before it; otherwise a toast shows the config's reminder text.
                    if(mCb_check.isChecked()) {
                        mLoadingView.startAnimation();
                        PrimaryLoginManager.getInstance().login();
                    }else{
                        // Click handlers already run on the UI thread, so runOnUiThread shows the
                        // toast at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), mLoginPageConfig.getPrivacyRemindText(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }else if(model.equals("1") && type == 2){
            mTv_number.setText(SecondaryLoginManager.getInstance().getPhoneNumber());
            mSubmitLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Same check as the primary branch, but the reminder toast uses a fixed text
                    // instead of the config's.
                    if(mCb_check.isChecked()) {
                        mLoadingView.startAnimation();
                        SecondaryLoginManager.getInstance().login();
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "请勾选隐私协议", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }

        // The back view only stops the loading animation; it neither finishes the activity nor
        // calls login.
        mImg_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                stopAnimation();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明状态栏，全屏沉浸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Order matters: initParam must supply the config before setContentView, the layout must
        // exist before DynamicLayout and the findViewById calls, and setViewListener runs last, so
        // its listeners replace any set earlier on the same ids.
        try {

            //初始化参数
            initParam();
            //加载xml布局文件
            setContentView(mLoginPageConfig.getAuthLayoutId());
            //动态layout布局
            DynamicLayout.apply(this, mLoginPageConfig);
            //获取xml中的Id
            initView();
            //点击事件监听
            setViewListener();

        } catch (Exception e) {

            //返回失败CallBack
            CallbackUtil.doCallback(callback,false,"授权页拉起失败");
            // On any setup exception the callback gets false with a launch-failure message, and
            // the activity finishes.
            finish();
            e.printStackTrace();
        }
    }


    @Override
    public void onResume(){

        super.onResume();
    }


    //设置隐私点击事件
    public void setPrivacyClickListener() {

        // Each key is a view id and each value a URL; every such view opens its URL in
        // AgreeMentActivity through PrivacyClickListener. An id missing from the layout makes
        // findViewById return null, the call throws, and onCreate takes its failure path.
        Map<Integer,String> privacyPolicyArray = mLoginPageConfig.getPrivacyPolicyArray();
        for(Map.Entry<Integer,String> entry:privacyPolicyArray.entrySet()){
            findViewById(entry.getKey()).setOnClickListener(new PrivacyClickListener(OneLoginPageActivity.this,entry.getValue()));
        }

    }


    //设置点击事件监听
    public void setViewListener() {
        // Each key is a view id and each value is the listener to set on it; as in
        // setPrivacyClickListener, an id missing from the layout throws and fails page setup.
        Map<Integer,View.OnClickListener> viewArray = mLoginPageConfig.getViewArray();
        for(Map.Entry<Integer,View.OnClickListener> entry:viewArray.entrySet()){
            findViewById(entry.getKey()).setOnClickListener(entry.getValue());
        }
    }


    public void stopAnimation() {
        // Called from the back view; mLoadingView comes from the config's loading id in initView.
        mLoadingView.stopAnimation();
    }

}
