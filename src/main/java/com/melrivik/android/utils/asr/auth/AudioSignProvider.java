/*
 * Produces signatures for speech-recognition requests by sending the request URL's query
 * parameters to the app's server. getAudioRecognizeSign turns a default GenerateASRBody into a map
 * keyed by its serialized field names and fills each key from the matching query parameter. It
 * then turns an absolute expiry into one relative to the request timestamp and converts the map
 * back into a body. That body is posted through generateASR, and the signature in the response
 * payload is returned. Every failure path returns an empty string instead of throwing.
 */
package com.melrivik.android.utils.asr.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.GenerateASRBody;
import com.melrivik.android.model.api.GenerateASRResponse;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.utils.CommonUtils;
import com.tencent.aai.auth.AbsCredentialProvider;

import java.util.Map;
import java.util.Objects;

import retrofit2.Response;

public class AudioSignProvider implements AbsCredentialProvider {
    private static final String SIGN_KEY_NAME = RoomState.decodeXorString("");

    @Override
    public String getAudioRecognizeSign(String url) {
        // URLs that start with this decoded prefix get an empty signature, and no server call is
        // made.
        if (url.startsWith(LoginBody.decodeXorString(""))) {
            return "";
        }
        try {
            Uri uri = Uri.parse(url);

            // 取得需要拼接的必填鉴权字段
            ObjectMapper mapper = new ObjectMapper();
            GenerateASRBody signatureBody = new GenerateASRBody();
            // Converting the default body gives the set of keys to look for, and the body's
            // defaults as starting values; MapTypeReference supplies the Map<String, Object>
            // target type.
            @SuppressWarnings("all")
            Map<String, Object> map = mapper.convertValue(signatureBody, new MapTypeReference(this));

            // Only keys that already exist are read, so query parameters with no matching body
            // field are dropped, and a missing or empty parameter keeps the body's default value.
            for (String key : map.keySet()) {
                String value = uri.getQueryParameter(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                map.put(key, value);
            }

            // 处理expired_time
            if (map.get(RoomState.decodeXorString("")) != null && map.get(LoginBody.decodeXorString("")) != null) {
                Objects.requireNonNull(map.get(RoomState.decodeXorString("")));
                // A non-numeric value makes parseLong throw, which the catch below turns into an
                // empty result.
                long expiredTime = Long.parseLong((String) map.get(RoomState.decodeXorString("")));
                Objects.requireNonNull(map.get(LoginBody.decodeXorString("")));
                long timestamp = Long.parseLong((String) map.get(LoginBody.decodeXorString("")));
                long relativeExpiredTime = expiredTime - timestamp;
                map.put(RoomState.decodeXorString(""), relativeExpiredTime);
            }
            GenerateASRBody body = mapper.convertValue(map, GenerateASRBody.class);
            // execute() runs the HTTP request synchronously, so the calling thread blocks until
            // the server answers.
            Response<BaseResp<GenerateASRResponse>> response = ApiServerManager.get().getApiServer().generateASR(body).execute();
            // A signature is returned only when the response is successful and has a body, a
            // payload and a non-empty signature; everything else falls through to the empty
            // string.
            if (response.isSuccessful() && response.body() != null && response.body().payload != null) {
                String signature = response.body().payload.signature;
                if (!TextUtils.isEmpty(signature)) {
                    return signature;
                }
            }
        } catch (Exception e) {
            // The failure is logged, then passed to the shared request-error handler.
            PerfLogger.getInstance().log(LoginBody.decodeXorString(""));
            CommonUtils.handleRequestError(e);
        }
        return "";
    }
}
