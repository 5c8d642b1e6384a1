/*
 * Turns a Retrofit config response into a PageList and hands it to a ResultCallback on the main
 * thread. On success the body is saved as JSON in ImageCache, and the owner's buildRegion turns
 * each entry's bounds into a page. Any exception in that work, and any network failure, is
 * reported as onResult(null, null), so the caller cannot tell the two apart.
 */
package com.melrivik.android.cache;

import com.melrivik.android.cache.model.PageList;
import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.cache.model.response.Option;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConfigCallback implements Callback<ConfigResponse> {


    final ResultCallback callback;
    final OcrManager owner;

    ConfigCallback(OcrManager owner, ResultCallback callback){
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
        // Retrofit calls onResponse for every HTTP status, so non-success responses also come
        // through here.
        AppExecutors.runOnMainThread(() -> handleResponse(response, callback));
    }

    private void handleResponse(Response<ConfigResponse> response, ResultCallback resultCallback){
        try {
            // The whole body is stored as JSON in the cache result. A later setSource clears it,
            // because setSource calls recycle.
            ImageCache.getInstance().setResultJson(JsonUtils.toJson(response.body()));
            PageList pageList = new PageList();
            // Pages keep the order of entries. response.body() is null for an unsuccessful HTTP
            // response, so reading entries throws and the catch reports null; by then the result
            // JSON has already been written.
            for (Option option : response.body().entries) {
                pageList.pages.add(owner.buildRegion(option.bounds));
            }

            resultCallback.onResult(pageList, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(null, null);
        }
    }

    private static void notifyFailure(ResultCallback resultCallback){
        resultCallback.onResult(null, null);
    }

    @Override
    public void onFailure(Call<ConfigResponse> call, Throwable t) {
        // Network failures carry no error to the caller; only the null result signals them.
        AppExecutors.runOnMainThread(() -> notifyFailure(callback));
    }
}
