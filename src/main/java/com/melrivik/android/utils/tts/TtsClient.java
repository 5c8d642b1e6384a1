/*
 * Speech synthesis client kept as a single shared instance. It asks the app's API server to
 * synthesize a text segment, downloads the result from the returned URL with its own short-timeout
 * OkHttp client, and stores the parsed data into a destination file through the resource
 * provider's cache. Text over 120 characters is split into segments. These are synthesized one
 * after another into temporary files next to the destination and then merged. initialize must run
 * before any request, since it creates the HTTP client.
 */
package com.melrivik.android.utils.tts;

import android.text.TextUtils;
import android.util.Base64;

import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.GenerateACRBody;
import com.melrivik.android.model.api.GenerateACRResponse;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.newpackge.common.ConstantDecoder;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.PerfLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音合成客户端：请求合成语音，并缓存合成后的音频。
 *
 */
public class TtsClient {
    /**
     * Shared by every request. It is created by initialize or setVoiceType, whichever runs first.
     */
    private TtsRequestConfig config; // 请求时的配置
    private OkHttpClient httpClient;
    private static TtsClient instance = null;

    private TtsClient() {
    }

    /**
     * Double-checked locking creates the one instance on first use.
     */
    public static TtsClient getInstance() {
        if (instance == null) {
            synchronized (TtsClient.class) {
                if (instance == null) {
                    instance = new TtsClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化客户端
     */
    public void initialize() {
        // The HTTP client is built once. Later calls keep it, so its timeouts stay fixed.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS) // 连接超时时间
                    .readTimeout(2, TimeUnit.SECONDS) // 读取超时时间
                    .callTimeout(2, TimeUnit.SECONDS) // 完整的请求过程超时时间
                    .build();
        }
        if (config == null) {
            config = new TtsRequestConfig();
        }
        // 初始化时就配置 保存音频的项目ID，这样在后续的合成工作中就不需要再出现这个值
        config.setProjectId(0L);
        // Project ID and speed are overwritten on every call. Voice type, volume and language keep
        // their values, so setVoiceType may run before or after this.
        config.setSpeed(-0.1f);
    }

    /**
     * 设置音色
     *
     * @param voiceType 音色编码
     */
    public TtsClient setVoiceType(int voiceType) {
        // Creates the config if initialize has not run yet, so a voice chosen here survives a
        // later initialize.
        if (config == null) {
            config = new TtsRequestConfig();
        }
        config.setVoiceType(voiceType);
        return this;
    }

    /**
     * 音频合成
     *
     * @param text   合成的文本
     * @param dest   音频文件的持久化路径
     */
    public void synthesize(String text, File dest, ResultCallback<File> callback) {
        // 检查拟合成文本有效性
        if (TextUtils.isEmpty(text)) {
            // Null or empty text fails through the callback, if one is given, and sends no
            // request.
            if (callback != null) {
                callback.onResult(null, new Exception(LoginBody.decodeXorString("")));
            }
            return;
        }

        // An existing non-empty destination counts as a cached result and is returned at once.
        // From here on, callback must be non-null.
        if (dest.exists() && dest.length() > 0) {
            callback.onResult(dest, null);
            return;
        }

        int maxLen = 120;
        // Text of up to 120 characters goes out as one request written straight to dest.
        if (text.length() <= maxLen) {
            requestSynthesis(text, dest, callback);
        } else {
            // Longer text is cut by CommonUtils.splitEvery with the same limit, and each segment
            // gets its own file.
            final List<String> segments = CommonUtils.splitEvery(text, maxLen);
            // 按段落持久化
            int size = segments.size();
            List<String> uuids = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                uuids.add(UUID.randomUUID().toString());
            }

            // 按顺序合成每一次段落，等到都合成结束，再进行合并
            File parent = dest.getParentFile();
            // The parent directory is created so the segment files and the merged result can be
            // written.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            final List<File> diskFiles = new ArrayList<>();
            for (String uuid : uuids) {
                // Each segment file is named by a fixed prefix plus a random UUID, so names differ
                // between segments and between calls.
                diskFiles.add(new File(parent, ConstantDecoder.decode("") + uuid));
            }

            // The merge into dest runs only after every segment has been saved. The merge reports
            // to callback itself; otherwise the first error is passed on.
            synthesizeChunks(segments, diskFiles, 0, (done, e) -> {
                if (done) {
                    CommonUtils.mergeFiles(diskFiles, dest, callback);
                    PerfLogger.getInstance().log(LoginBody.decodeXorString(""));
                } else {
                    callback.onResult(null, e);
                    PerfLogger.getInstance().log(ConstantDecoder.decode(""));
                }
            });

        }
    }

    /**
     * 递归合成
     */
    public void synthesizeChunks(List<String> segments,
                                 List<File> diskFiles,
                                 int i,
                                 ResultCallback<Boolean> callback) {
        // These checks run at every step, so an empty list or a count mismatch fails at once.
        // Reaching i equal to size means every earlier segment succeeded.
        if (segments.isEmpty()) {
            callback.onResult(false, new Exception(LoginBody.decodeXorString("")));
        } else if (segments.size() != diskFiles.size()) {
            callback.onResult(false, new Exception(ConstantDecoder.decode("")));
        } else if (i >= segments.size()) {
            callback.onResult(true, null);
        } else {
            // Segments are requested strictly one at a time: step i+1 starts only from the success
            // callback of step i. For three segments the order is 0, 1, 2, and then i=3 reports
            // true. The first failure stops the chain, and later segments are never requested.
            requestSynthesis(segments.get(i), diskFiles.get(i), (file, e1) -> {
                if (file != null && e1 == null) {
                    // 合成后的下一环。
                    synthesizeChunks(segments, diskFiles, i + 1, callback);
                } else {
                    // A failure without an exception still ends the chain, passing on a null
                    // error.
                    if (e1 != null) {
                        PerfLogger.getInstance().log(ConstantDecoder.decode("") + e1.getMessage());
                    }
                    callback.onResult(false, e1);
                }
            });
        }
    }

    /**
     * 发起请求合成语音
     *
     * @param textSegment 文本
     * @param dest        文件
     */
    public void requestSynthesis(String textSegment, File dest, ResultCallback<File> callback) {
        // Every field except the text and codec comes from config. The download below also needs
        // the httpClient created by initialize.
        GenerateACRBody param = new GenerateACRBody();
        param.Text = textSegment;
        param.VoiceType = config.getVoiceType();
        param.Volume = config.getVolume();
        param.PrimaryLanguage = config.getPrimaryLanguage();
        param.Speed = config.getSpeed();
        param.ProjectId = config.getProjectId();
        param.Codec = LoginBody.decodeXorString("");
        // The response is mapped on the IO scheduler, where the blocking download can run, and the
        // outcome is delivered on the main thread.
        ApiServerManager.get().getApiServer()
                .generateACR(param)
                .map(resp -> {
                    GenerateACRResponse response = resp.payload;
                    // A missing payload or empty URL is reported as a plain failure, not as an
                    // error.
                    if (response == null || TextUtils.isEmpty(response.url)) {
                        return false;
                    }
                    // 下载合成结果并缓存
                    Request request = new Request.Builder().url(resp.payload.url).get().build();
                    try {
                        // The download runs synchronously inside map, bounded by the client's call
                        // timeout.
                        Response fileResponse = httpClient.newCall(request).execute();
                        ResponseBody body = fileResponse.body();
                        if (body == null) {
                            return false;
                        }
                        // The whole body is read as a string and parsed as JSON. On success, the
                        // parsed data is what the resource provider stores into dest.
                        String resultStr = body.string();
                        UploadResult result = parseResponse(resultStr);
                        if (!result.getSuccess()) {
                            return false;
                        }
                        // 解析成功
                        ManagerRegistry.getResourceProvider().putCacheFile(result.getData(), dest);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An IOException is printed and becomes a plain failure. Other exceptions
                    // thrown inside map reach the error handler below instead.
                    return false;

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    if (saved) {
                        callback.onResult(dest, null);
                    } else {
                        callback.onResult(null, new Exception(ConstantDecoder.decode("")));
                    }
                }, e -> {
                    // Errors from the API call or from map reach the callback with no file.
                    callback.onResult(null, (Exception) e);
                });
    }

    /**
     * 生成请求签名
     *
     * @return 签名字符串
     */
    @Deprecated
    private String sign(Map<String, Object> params) {
        // Builds the string to sign from a formatted prefix followed by each parameter with a
        // separator, then removes one character at the last occurrence of a marker. Entries follow
        // the map's iteration order, so the same parameters in a different order give a different
        // signature.
        String source = String.format(Locale.CHINESE, LoginBody.decodeXorString(""),
                ConstantDecoder.decode(""), LoginBody.decodeXorString(""), "");
        StringBuilder p = new StringBuilder(source);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            p.append(String.format(Locale.CHINESE, ConstantDecoder.decode(""),
                    entry.getKey(), entry.getValue()));
            p.append(LoginBody.decodeXorString(""));
        }
        p.deleteCharAt(p.lastIndexOf(ConstantDecoder.decode("")));
        try {
            // The MAC key is the config's app secret in the default charset. The signature is
            // Base64 without line breaks, or null when the algorithm, key or charset is rejected.
            Key key = new SecretKeySpec(config.getAppSecret().getBytes(), LoginBody.decodeXorString(""));
            Mac mac = Mac.getInstance(ConstantDecoder.decode(""));
            mac.init(key);
            byte[] signBytes = mac.doFinal((p.toString()).getBytes(LoginBody.decodeXorString("")));
            return Base64.encodeToString(signBytes, Base64.NO_WRAP);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            PerfLogger.getInstance().log(ConstantDecoder.decode(""));
        }
        return null;
    }

    /**
     * 解析合成结果
     */
    UploadResult parseResponse(String response) {
        UploadResult result = new UploadResult();
        // The result starts as a success, so a null or empty response yields success with no data,
        // message or URL set.
        result.setSuccess(true);
        if (response != null && response.length() != 0) {
            JSONObject responseObject;
            try {
                // getJSONObject throws when the nested object is missing, which lands in the catch
                // and marks failure.
                responseObject = new JSONObject(response).getJSONObject(LoginBody.decodeXorString(""));

                if (responseObject == null) {
                    return result;
                }

                // A present error key marks failure and copies the error's message and URL.
                // Otherwise data, MD5 and file name are read, and any missing key fails the whole
                // parse.
                if (responseObject.has(ConstantDecoder.decode(""))) {
                    result.setSuccess(false);
                    JSONObject error = responseObject.getJSONObject(LoginBody.decodeXorString(""));
                    result.setMessage(error.getString(ConstantDecoder.decode("")));
                    result.setUrl(error.getString(LoginBody.decodeXorString("")));
                } else {
                    result.setData(responseObject.getString(ConstantDecoder.decode("")));
                    result.setMd5(responseObject.getString(LoginBody.decodeXorString("")));
                    result.setFileName(responseObject.getString(ConstantDecoder.decode("")));
                }
            } catch (JSONException e) {
                // Parse failures are logged with the JSON message and set success to false. Fields
                // already set stay set.
                PerfLogger.getInstance().log(LoginBody.decodeXorString("") + e.getMessage());
                result.setSuccess(false);
            }
        }
        return result;
    }

    @Deprecated
    public void postSynthesis(ReportData report, String text, File dest, ResultCallback<File> callback) {
        // Each report entry, plus the text, becomes a form field through toString. The text key
        // overwrites any report entry with the same key.
        Map<String, Object> data = report.toMap();
        data.put(LoginBody.decodeXorString(""), text);
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            builder.add(entry.getKey(), entry.getValue().toString());
        }

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(ConstantDecoder.decode(""))
                .post(requestBody)
                .build();
        // The POST is enqueued asynchronously on httpClient, so initialize must have run.
        // UploadCallback receives this client, the caller's callback and dest.
        Call call = httpClient.newCall(request);
        call.enqueue(new UploadCallback(this, callback, dest));
    }
}
