/*
 * Serves as the function given to RxJava's retryWhen, deciding whether a failed request is
 * resubscribed after a timer or its error is passed on. Timeouts and unknown hosts retry up to
 * maxRetries times at a fixed delay. retryCount lives in the instance and is never reset, so each
 * retried chain needs its own handler.
 */
package com.melrivik.android.api.server;

import com.melrivik.android.utils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class RetryHandler implements Function<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries = 30;
    private int retryDelayMillis = 1000;
    private int retryCount;
    private boolean handleServerException = false;
    private final int[] RETRY_DELAY_ARRAY = new int[] { 1000, 2000, 5000 };

    public RetryHandler() { }

    public RetryHandler(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    /**
     * maxRetries becomes 3, so network errors also get three retries at the default 1000 ms.
     */
    public RetryHandler(boolean handleServerException) {
        this.handleServerException = handleServerException;
        this.maxRetries = RETRY_DELAY_ARRAY.length;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> throwableObservable) {
        return throwableObservable.flatMap((Function<Throwable, Observable<?>>) throwable -> {
            if ((throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException)
                    && ++retryCount <= maxRetries) {
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            Exception exception = (Exception) throwable;
            // Runs before the 5xx check, so a matching error is handled even when a retry follows.
            if (CommonUtils.isErrorCodeMatch(exception)) {
                CommonUtils.handleRequestError(exception);
            }
            if (handleServerException && (throwable instanceof RequestException)) {
                int httpStatus = ((RequestException) throwable).getHttpStatus();
                if (httpStatus >= 500 && httpStatus < 600) {
                    // server errors are retried with growing delays
                    if (retryCount++ < RETRY_DELAY_ARRAY.length) {
                        return Observable.timer(RETRY_DELAY_ARRAY[retryCount - 1], TimeUnit.MILLISECONDS);
                    }
                }
            }
            return Observable.error(throwable);
        });
    }
}
