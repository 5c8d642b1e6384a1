/*
 * Decorates another ReplicationListener so that a completed replication first makes the owning
 * KnowledgeStore refresh its questions and then notifies the wrapped listener; errors pass
 * straight through.
 */
package com.melrivik.android.sync;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

class ReplicationListenerWrapper implements ReplicationListener {
    final KnowledgeStore owner;
    final ReplicationListener listener;

    ReplicationListenerWrapper(KnowledgeStore owner, ReplicationListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCompleted(ReplicationCompleted replicationCompleted) {
        // The refresh runs before the wrapped listener is called, so that listener already sees
        // the refreshed questions.
        owner.refreshQuestions();
        listener.onCompleted(replicationCompleted);
    }

    @Override
    public void onErrored(ReplicationErrored replicationErrored) {
        listener.onErrored(replicationErrored);
    }
}
