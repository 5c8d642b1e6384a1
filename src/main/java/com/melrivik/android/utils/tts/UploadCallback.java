/*
 * Handles the result of an upload call started by TtsClient and reports to a ResultCallback.
 * Cancelled calls report nothing. A transport failure, a missing body or an unsuccessful parsed
 * result each report an exception. On success, the response data is registered with the resource
 * provider together with the uploaded file, and the file is reported.
 */
package com.melrivik.android.utils.tts;

import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.FileUploadReportResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class UploadCallback implements Callback {
    final TtsClient client;
    final ResultCallback listener;
    final File file;

    UploadCallback(TtsClient client, ResultCallback listener, File file) {
        this.client = client;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call never reaches the listener, whether it ends here or in onResponse.
        if (call.isCanceled()) {
            return;
        }
        listener.onResult(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (call.isCanceled()) {
            return;
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            listener.onResult(null, new Exception(Glyph.decode("")));
            return;
        }

        // Reads the whole body into memory; the IOException that string() can raise leaves
        // onResponse without calling the listener.
        String responseString = responseBody.string();
        // TtsClient turns the raw text into an UploadResult, whose success flag decides the
        // outcome.
        UploadResult uploadResult = client.parseResponse(responseString);
        if (!uploadResult.getSuccess()) {
            listener.onResult(null, new Exception(FileUploadReportResponse.decodeXorString("")));
            return;
        }
        // The file is cached under the response's data value before success is reported, so the
        // listener sees the cache entry already in place.
        ManagerRegistry.getResourceProvider().putCacheFile(uploadResult.getData(), file);
        listener.onResult(file, null);
    }
}
