/*
 * Wraps another ReplicationListener for one store. On completion it logs how long the replication
 * took since startTime, forwards the event, and stores the finish time in the shared
 * SyncStore.lastSyncTimes map. Errors are only forwarded. A null delegate is allowed.
 */
package com.melrivik.android.sync;

import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.model.NotificationModel;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.utils.WidgetPinHelper;

class ReplicationNotifyListener implements ReplicationListener {

    final long startTime;

    final SyncStore target;

    final ReplicationListener delegate;

    ReplicationNotifyListener(SyncStore target, long startTime, ReplicationListener delegate) {
        this.target = target;
        this.startTime = startTime;
        this.delegate = delegate;
    }

    @Override
    public void onCompleted(ReplicationCompleted replicationCompleted) {
        // Elapsed time is wall-clock milliseconds; for example, a start at 1000 and a completion
        // at 4500 gives 3500.
        long elapse = System.currentTimeMillis() - startTime;
        PerfLogger.getInstance()
                .log(String.format(FileUploadReportResponse.decodeXorString(""), target.storeName, elapse));
        if (delegate != null) {
            delegate.onCompleted(replicationCompleted);
        }
        // This lookup must run before the put below, because a missing entry marks the store's
        // first completed sync. Only then, and only for store names that pass the startsWith
        // check, is a NotificationModel posted on the event bus.
        if (target.storeName.startsWith(WidgetPinHelper.xorDecode("")) && SyncStore.lastSyncTimes.get(target.storeName) == null) {
            // 该存储首次同步完成时发送通知
            DocumentStore.getEventBus().post(new NotificationModel());
        }
        SyncStore.lastSyncTimes.put(target.storeName, System.currentTimeMillis());
    }

    @Override
    public void onErrored(ReplicationErrored replicationErrored) {
        if (delegate != null) {
            delegate.onErrored(replicationErrored);
        }
    }
}
