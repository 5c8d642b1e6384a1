/*
 * Lazily created singleton that owns one Retrofit instance for the OCR service. It uses 30-second
 * connect, read and write timeouts, Gson conversion and RxJava 2 call adapters. Callers use get()
 * and then getApiServer() to obtain a BaiduServer proxy.
 */
package com.melrivik.android.api.baidu;

import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.couchdb.Statistic;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaiduServerManager {
    private static final String BASE_URL = LoginBody.decodeXorString("");
    private static BaiduServerManager _instance = null;
    /**
     * Static, and assigned only inside the private constructor, so it is set once the singleton
     * exists.
     */
    private static Retrofit mRetrofit = null;

    private BaiduServerManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        OkHttpClient.Builder clientBuilder = builder.connectTimeout(30L, timeUnit).readTimeout(30L, timeUnit).writeTimeout(30L, timeUnit);
        // The base URL comes from the melrivik.ocr.url system property and falls back to a decoded
        // default.
        mRetrofit = new Retrofit.Builder().client(clientBuilder.build()).baseUrl(System.getProperty("melrivik.ocr.url", Statistic.decodeString(""))).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }

    public static BaiduServerManager get() {
        // The lock is taken only while no instance exists, and the inner check stops two racing
        // callers from each building one.
        if (_instance == null) {
            synchronized (BaiduServerManager.class) {
                if (_instance == null) {
                    _instance = new BaiduServerManager();
                }
            }
        }
        return _instance;
    }

    public BaiduServer getApiServer() {
        // Each call creates a new proxy from the shared Retrofit instance.
        return mRetrofit.create(BaiduServer.class);
    }
}
