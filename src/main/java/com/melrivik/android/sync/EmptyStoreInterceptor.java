package com.melrivik.android.sync;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Added to each pull with whether the local store is empty. A store that already holds documents can be
 * read without the server, so its pull gets the 30 s connect and read timeouts of the app's REST client and
 * ends in an error rather than waiting on a silent server; the first pull into an empty store has nothing
 * to fall back on and keeps cloudant's default of no timeout.
 */
public class EmptyStoreInterceptor implements HttpConnectionRequestInterceptor {
    private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);

    private final boolean localStoreEmpty;

    public EmptyStoreInterceptor(boolean localStoreEmpty) {
        this.localStoreEmpty = localStoreEmpty;
    }

    @Override
    public HttpConnectionInterceptorContext interceptRequest(HttpConnectionInterceptorContext context) {
        if (!localStoreEmpty) {
            HttpURLConnection connection = context.connection.getConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
        }
        return context;
    }
}
