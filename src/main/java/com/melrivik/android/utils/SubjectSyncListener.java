/*
 * Listens to one subject's replication. On completion it fetches all of that subject's reviews and
 * then reports success. On error it reports false with an exception built from the error's
 * message.
 */
package com.melrivik.android.utils;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.sync.ReplicationListener;

import java.util.List;

class SubjectSyncListener implements ReplicationListener {
    final DeepLinkHandler parent;
    final SubjectModel model;
    final ResultCallback callback;

    SubjectSyncListener(DeepLinkHandler deepLinkHandler, SubjectModel subjectModel, ResultCallback resultCallback) {
        this.parent = deepLinkHandler;
        this.model = subjectModel;
        this.callback = resultCallback;
    }

    private static void notifyDone(ResultCallback resultCallback, List list, Exception exc) {
        // The fetched list and error are ignored, so once the review fetch calls back the result
        // is always true.
        resultCallback.onResult(true, null);
    }

    @Override // com.melrivik.android.sync.ReplicationListener
    public void onCompleted(ReplicationCompleted replicationCompleted) {
        ManagerRegistry.getStudyRepository().fetchAllReviews(model.subjectId, (list, exc) -> notifyDone(callback, list, exc));
    }

    @Override // com.melrivik.android.sync.ReplicationListener
    public void onErrored(ReplicationErrored replicationErrored) {
        // Only the message is copied into the new exception; the original stack trace is not kept.
        callback.onResult(false, new Exception(replicationErrored.errorInfo.getMessage()));
    }
}
