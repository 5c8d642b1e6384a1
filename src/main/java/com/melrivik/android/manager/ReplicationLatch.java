/*
 * Bridges replication callbacks to a CountDownLatch so that a thread waiting on the latch is
 * released when a replication ends. Completion and error each count down once, so the waiter
 * cannot tell the outcome from the latch alone.
 */
package com.melrivik.android.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.sync.ReplicationListener;

import java.util.concurrent.CountDownLatch;

class ReplicationLatch implements ReplicationListener {
    final SyncManager syncManager;
    final CountDownLatch countDownLatch;

    ReplicationLatch(final SyncManager syncManager, final CountDownLatch countDownLatch) {
        super();
        this.syncManager = syncManager;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void onCompleted(final ReplicationCompleted replicationCompleted) {
        this.countDownLatch.countDown();
    }

    @Override
    public void onErrored(final ReplicationErrored replicationErrored) {
        // Counting down on error as well keeps a waiting thread from blocking forever when
        // replication fails.
        this.countDownLatch.countDown();
    }
}
