/*
 * Hands the access-token reply straight to the caller's callback, with no main-thread hop.
 */
package com.melrivik.android.cache;

import com.melrivik.android.cache.model.Token;
import com.melrivik.android.manager.service.common.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TokenCallback implements Callback<Token> {
    final OcrManager manager;
    final ResultCallback callback;

    TokenCallback(OcrManager manager, ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Token> call, Response<Token> response) {
        // For an unsuccessful HTTP reply body() is null, so the caller sees a null token with a
        // null exception, which OcrManager's start methods pass on unchanged.
        callback.onResult(response.body(), null);
    }

    @Override
    public void onFailure(Call<Token> call, Throwable t) {
        callback.onResult(null, new Exception(t));
    }
}
