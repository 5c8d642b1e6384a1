/*
 * Wraps another ReplicationListener. On completion it logs the store name and the milliseconds
 * since startTime, then forwards the event. Errors are forwarded without logging, and a null
 * delegate is skipped.
 */
package com.melrivik.android.sync;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.utils.audio.WavMerger;

class ReplicationTimingListener implements ReplicationListener {

    final long startTime;

    final SyncStore target;

    final ReplicationListener delegate;

    ReplicationTimingListener(SyncStore target, long startTime, ReplicationListener delegate) {
        this.target = target;
        this.startTime = startTime;
        this.delegate = delegate;
    }

    @Override
    public void onCompleted(ReplicationCompleted replicationCompleted) {
        // The log runs before the delegate, so the reported time leaves out the delegate's own
        // work.
        long elapse = System.currentTimeMillis() - startTime;
        PerfLogger.getInstance()
                .log(String.format(WavMerger.xorDecode(""), target.storeName, elapse));
        if (delegate != null) {
            delegate.onCompleted(replicationCompleted);
        }
    }

    @Override
    public void onErrored(ReplicationErrored replicationErrored) {
        if (delegate != null) {
            delegate.onErrored(replicationErrored);
        }
    }
}
