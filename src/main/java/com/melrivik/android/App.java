/*
 * App is the process-wide Application and a static facade over startup and analytics. onCreate
 * stores the application context and then runs init, which does nothing until the user has agreed
 * to the privacy terms. After consent, init starts the presenters, text-to-speech, the analytics
 * instance, crash reporting, the RxJava error handler, the server config fetch, the resource cache
 * and the rest of app initialisation. The static tracking helpers check the analytics instance
 * first. Before a successful init they drop events, and getAbConfigValue returns the caller's
 * default.
 */
package com.melrivik.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;
import com.hjq.permissions.XXPermissions;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.utils.ApplicationInitializer;
import com.melrivik.android.utils.Strings;
import com.melrivik.android.utils.tts.TtsClient;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONObject;

public class App extends Application {
    /**
     * Set to this Application in onCreate and read by every init step that needs a context, so it
     * is null until onCreate has run.
     */
    private static Context appContext;

    /**
     * Null until a consented init reaches initAppLog, and replaced with a fresh instance on each
     * later successful init.
     */
    private static IAppLogInstance appLog;
    private static IAppLogInstance secondaryLogInstance;

    /**
     * Requires appContext to be set already, which onCreate does before its own call.
     */
    public static void init(Activity activity) {
        // When this returns early, appLog stays null and every tracking helper below becomes a
        // no-op.
        if (!UserManager.getInstance().isPrivacyAgreed()) {
            // Privacy agreement not accepted; skip initialisation.
            return;
        }

        ManagerRegistry.getRecordPresenter();
        TtsClient.getInstance().initialize();
        initPlaceholder();

        initAppLog(activity);

        initCrashReport();
        RxJavaPlugins.setErrorHandler(App::handleRxError);

        ManagerRegistry.getSettingsStore().fetchServerConfig(null);
        ManagerRegistry.getResourceProvider().initCache();

        // 应用初始化
        ApplicationInitializer.init((Application) App.appContext);

        XXPermissions.setScopedStorage(true);
    }

    private static void initCrashReport() {
        // getContext returns appContext, so this only gets a real context after onCreate.
        CrashReport.initCrashReport(getContext(), Strings.unscramble(""), false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init(null) because init's steps read appContext.
        appContext = this;

        // No activity exists at process start, so the startup path passes null.
        init(null);
    }

    private static void initPlaceholder() {
    }

    private static void initAppLog(Activity activity) {
        appLog = AppLog.newInstance();
        // This sets the flag on the instance, while createInitConfig also sets the static AppLog
        // flag.
        appLog.setEncryptAndCompress(true);

        // A new InitConfig is built for each call, so no config object is shared between
        // instances.
        appLog.init(appContext, createInitConfig());
    }

    private static InitConfig createInitConfig() {
        final String appID = Strings.unscramble("");

        String channel = OneLoginViewConfig.decodeString("");
        InitConfig config = new InitConfig(appID, channel);
        config.setUriConfig(0);
        // 注册的picker
        final Picker picker = new Picker((Application) appContext, config);
        // The picker is built from the same config it is registered on, so it must be created
        // after the InitConfig.
        config.setPicker(picker);
        config.setAutoTrackEnabled(true);
        config.setAbEnable(true);
        AppLog.setEncryptAndCompress(true);
        // 设置自启动
        config.setAutoStart(true);

        return config;
    }

    private static InitConfig createOverseasInitConfig() {
        InitConfig config = new InitConfig(OneLoginViewConfig.decodeString(""), Strings.unscramble(""));

        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        // 设置自启动
        config.setAutoStart(true);
        config.setEnablePlay(true);
        return config;
    }

    private static void logDebug(String msg, Throwable thr) {
        Log.d(OneLoginViewConfig.decodeString(""), "" + msg);
    }

    private static void logError(String msg, Throwable thr) {
        Log.d(OneLoginViewConfig.decodeString(""), "" + msg);
    }

    /**
     * Returns silently before analytics exists; an id passed then is not stored for later.
     */
    public static void setUserUniqueId(String userId) {
        if (appLog == null) {
            return;
        }
        appLog.setUserUniqueID(userId);
    }

    public static void setSecondaryUserId(String userId) {
        if (secondaryLogInstance == null) {
            return;
        }
        secondaryLogInstance.setUserUniqueID(userId);
    }

    private static void handleRxError(Throwable e) throws Exception {
    }

    /**
     * Events sent before a consented init are dropped, not queued.
     */
    public static void trackEvent(String event) {
        if (appLog == null) {
            return;
        }
        appLog.onEventV3(event);
    }

    public static void trackEventWithParams(String event, JSONObject params) {
        if (appLog == null) {
            return;
        }
        appLog.onEventV3(event, params);
    }

    /**
     * The result type follows defaultValue, and the default is returned whenever analytics has not
     * been initialised.
     */
    public static <T> T getAbConfigValue(String key, T defaultValue) {
        if (appLog == null) {
            return defaultValue;
        } else {
            return appLog.getAbConfig(key, defaultValue);
        }
    }

    /**
     * Null if called before onCreate.
     */
    public static Context getContext() {
        return appContext;
    }
}
