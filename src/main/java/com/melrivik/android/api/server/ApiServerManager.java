/*
 * Builds the app's single Retrofit client and exposes the ApiServer endpoints through it, plus a
 * chained file upload and a blocking message-list fetch. Every request goes through three
 * application interceptors in the order they are added. AuthenticationInterceptor adds login
 * headers, RequestExceptionInterceptor turns any non-2xx response into a RequestException, and
 * RequestTimeoutInterceptor cuts the timeouts for one path. mRetrofit is static, but only the
 * private constructor sets it, so all access goes through get().
 */
package com.melrivik.android.api.server;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.FileUploadReportBody;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.model.api.FileUploadUrlBody;
import com.melrivik.android.model.api.FileUploadUrlResponse;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.api.MsgListResponse;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.couchdbresponse.ErrorResponse;
import com.melrivik.android.model.file.UploadFile;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.newpackge.codec.ConstantDecoder;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.StudyTimer;
import com.melrivik.android.utils.WidgetPinHelper;
import com.melrivik.android.utils.audio.WavMerger;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServerManager {

    /**
     * volatile lets the double-checked locking in get() publish a fully built instance to other
     * threads.
     */
    private static volatile ApiServerManager _instance;
    private static Retrofit mRetrofit;

    private ApiServerManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new AuthenticationInterceptor())
                .addInterceptor(new RequestExceptionInterceptor())
                .addInterceptor(new RequestTimeoutInterceptor());

        // Runs before build() because the SSL setup must be on the builder when the client is
        // created.
        CommonUtils.setupSslSocketFactory(builder);

        OkHttpClient okHttpClient = builder.build();

        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(System.getProperty("melrivik.api.url", StudyTimer.unscramble("")))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static ApiServerManager get() {
        if (_instance == null) {
            synchronized (ApiServerManager.class) {
                if (_instance == null) _instance = new ApiServerManager();
            }
        }
        return _instance;
    }

    /**
     * Creates a new proxy on each call; all proxies share the one Retrofit and its OkHttp client.
     */
    public ApiServer getApiServer() {
        return mRetrofit.create(ApiServer.class);
    }

    /**
     * Runs three requests in sequence: get an upload URL, upload the file to it, then report the
     * upload. Emits the filled UploadFile only if the server marks the file active. The upload
     * blocks inside map, so subscribe on a background scheduler, not the main thread.
     */
    public Observable<UploadFile> uploadFile(String roomId, String fileType, File file) {
        // Created once, outside the chain, and shared by every stage, so the last stage emits the
        // object the first stage filled; resubscribing reuses it.
        UploadFile uploadFile = new UploadFile();
        return getApiServer()
                .getFileUploadUrl(new FileUploadUrlBody(fileType, file.getName(), roomId))
                .map(resp -> {
                    FileUploadUrlResponse fileUploadUrlResponse = resp.payload;
                    String uploadUrl = fileUploadUrlResponse != null ? fileUploadUrlResponse.upload_url: null;
                    // A null payload leaves uploadUrl null as well, so this check also guards the
                    // field reads below.
                    if (TextUtils.isEmpty(uploadUrl)) {
                        throw new Exception(RoomState.decodeXorString(""));
                    }
                    uploadFile.id = fileUploadUrlResponse.id;
                    uploadFile.privateSign = fileUploadUrlResponse.private_sign;
                    uploadFile.chatRoomSign = fileUploadUrlResponse.chatroom_sign;
                    //send the file to the returned upload url
                    OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
                    RequestBody requestBody = RequestBody.create(file, MediaType.parse(CommonUtils.getMimeType(file)));
                    Request request = new Request.Builder()
                            .url(uploadUrl)
                            .method(StudyTimer.unscramble(""), requestBody)
                            .build();
                    // Closed at once because only the status is needed, and code() stays readable
                    // after close.
                    Response response = okHttpClient.newCall(request).execute();
                    response.close();
                    if (!response.isSuccessful()) {
                        throw new RequestException(response.code(), String.valueOf(response.code()), RoomState.decodeXorString(""));
                    }
                    return uploadFile;
                })
                .flatMap(fileInfo -> {
                    //report
                    return getApiServer().fileUploadReport(fileInfo.id, new FileUploadReportBody(fileInfo.privateSign));
                })
                .flatMap(fileUploadReportResponseBaseResp -> {
                    //返回 fileInfo
                    return Observable.create(emitter -> {
                        FileUploadReportResponse response = fileUploadReportResponseBaseResp.payload;
                        // A null payload or an inactive file ends the chain with an error instead
                        // of emitting.
                        if (response != null && response.active) {
                            emitter.onNext(uploadFile);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception(StudyTimer.unscramble("")));
                        }
                    });
                });
    }

    /**
     * Represents the interceptor used to handle request exception for retrofit.
     */
    private static class RequestExceptionInterceptor implements Interceptor {
        /**
         * Passes 2xx responses through; otherwise it reads the error body and always throws.
         * Example: a 500 whose body is not JSON makes Gson fail, so the catch throws
         * RequestException(500, fallback code, fallback message), which RetryHandler can retry as
         * a server error.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (response.isSuccessful()) return response;
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                throw new NullPointerException(WavMerger.xorDecode(""));

            ErrorResponse errorResponse;
            try {
                // requireNonNull catches an empty body, for which Gson returns null instead of
                // throwing, so that case falls into the same fallback.
                errorResponse = Objects.requireNonNull(new Gson().fromJson(responseBody.string(), ErrorResponse.class));
            } catch (Exception e) {
                throw new RequestException(response.code(), OneLoginViewConfig.decodeString(""), WavMerger.xorDecode(""));
            }
            throw new RequestException(response.code(), errorResponse.getErrorCode(), errorResponse.getReason());
        }
    }

    /**
     * Uses one-second timeouts for requests whose url ends with a given path.
     */
    private static class RequestTimeoutInterceptor implements Interceptor {
        /**
         * Matches on the whole URL string, query included, so a request to the same path that
         * carries query parameters keeps the 30-second timeouts.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.url().toString().endsWith(WidgetPinHelper.xorDecode(""))) {
                return chain
                        .withConnectTimeout(1, TimeUnit.SECONDS)
                        .withReadTimeout(1, TimeUnit.SECONDS)
                        .withWriteTimeout(1, TimeUnit.SECONDS)
                        .proceed(request);
            }
            return chain.proceed(request);
        }
    }

    /**
     * Represents the interceptor used to handle authentication for retrofit.
     */
    private static class AuthenticationInterceptor implements Interceptor {
        /**
         * Reads the token on every request, so a login or logout takes effect on the next call.
         * With no token, the request is sent unchanged.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String token = UserManager.getInstance().getToken();
            Request.Builder builder = request.newBuilder();
            if (!TextUtils.isEmpty(token)) {
                String apiVersion = String.valueOf(CommonUtils.getVersionCode());
                String deviceInfo = CommonUtils.getVersionName();
                // The first header carries a fixed prefix before the token. addHeader appends, so
                // a header the request already has is not replaced.
                addHeader(builder, ConstantDecoder.decode(""), JoinRoomBody.decodeXorString("") + token);
                addHeader(builder, ConstantDecoder.decode(""), apiVersion);
                addHeader(builder, JoinRoomBody.decodeXorString(""), deviceInfo);
                addHeader(builder, ConstantDecoder.decode(""), JoinRoomBody.decodeXorString(""));
            }
            request = builder.build();
            return chain.proceed(request);
        }

        // A header without a name cannot be sent (OkHttp refuses it), as hidden names are at run time.
        private static void addHeader(Request.Builder builder, String name, String value) {
            if (!name.isEmpty()) builder.addHeader(name, value);
        }
    }

    /**
     * Blocks the calling thread. Returns null on any failure, including a non-2xx reply, because
     * the RequestException from the interceptor is caught here. It also returns null when the
     * payload is null.
     */
    public MsgListResponse getMsgList(String roomId, int limit, String nextId) {
        Call<BaseResp<MsgListResponse>> call = getApiServer().getMessageList(roomId, limit, nextId, RoomState.decodeXorString(""));
        try {
            retrofit2.Response<BaseResp<MsgListResponse>> response = call.execute();
            if (response.isSuccessful() && response.body() != null) return response.body().payload;
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

}
