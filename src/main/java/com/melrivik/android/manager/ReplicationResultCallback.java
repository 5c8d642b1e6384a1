/*
 * Forwards the end of a replication to a LoadCallback on the main thread. Completion calls
 * onSuccess(true), and failure calls onError with the replication's error info.
 */
package com.melrivik.android.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.sync.ReplicationListener;
import com.melrivik.android.utils.AppExecutors;

class ReplicationResultCallback implements ReplicationListener {

    final SyncManager owner;

    final LoadCallback callback;

    ReplicationResultCallback(SyncManager owner, LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onCompleted(ReplicationCompleted completed) {
        // A null callback turns both events into no-ops, so nothing is posted to the main thread.
        if (callback == null) return;
        AppExecutors.runOnMainThread(() -> {
            callback.onSuccess(true);
        });
    }

    @Override
    public void onErrored(ReplicationErrored errorInfo) {
        if (callback == null) return;
        AppExecutors.runOnMainThread(() -> {
            callback.onError((Exception) errorInfo.errorInfo);
        });
    }
}
