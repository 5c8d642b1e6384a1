/*
 * Releases one count of a shared CountDownLatch at the end of a replication. Success and failure
 * are treated identically.
 */
package com.melrivik.android.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.sync.ReplicationListener;

import java.util.concurrent.CountDownLatch;

class ReplicationLatchReleaser implements ReplicationListener {

    final SyncManager owner;

    final CountDownLatch latch;

    ReplicationLatchReleaser(SyncManager owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void onCompleted(ReplicationCompleted replicationCompleted) {
        latch.countDown();
    }

    @Override
    public void onErrored(ReplicationErrored replicationErrored) {
        latch.countDown();
    }
}
