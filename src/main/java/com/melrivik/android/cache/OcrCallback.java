/*
 * Retrofit callback for the document recognition request. Any HTTP reply, successful or not, goes
 * to OcrManager.handleBatchResponse with the per-glyph flag. A transport failure is wrapped in an
 * Exception and reported on the main thread with a null result.
 */
package com.melrivik.android.cache;

import com.melrivik.android.cache.model.ItemData;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.utils.AppExecutors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OcrCallback implements Callback<ItemData> {
    final OcrManager manager;
    final boolean perGlyph;
    final ResultCallback callback;

    OcrCallback(OcrManager manager, boolean perGlyph, ResultCallback callback) {
        this.manager = manager;
        this.perGlyph = perGlyph;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ItemData> call, Response<ItemData> response) {
        manager.handleBatchResponse(response, perGlyph, callback);
    }

    @Override
    public void onFailure(Call<ItemData> call, Throwable t) {
        AppExecutors.runOnMainThread(() -> callback.onResult(null, new Exception(t)));
    }
}
