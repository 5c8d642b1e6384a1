/*
 * Lets a thread wait for a replication to end. Either event stores the outcome in the first slot
 * of the shared success array and then counts down the latch. Writing the result before countDown
 * ensures a thread released from await sees the final value.
 */
package com.melrivik.android.sync;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import java.util.concurrent.CountDownLatch;

class ReplicationLatchListener implements ReplicationListener {

    final SyncStore store;

    final boolean[] success;

    final CountDownLatch latch;

    ReplicationLatchListener(SyncStore store,
                                    boolean[] success,
                                    CountDownLatch latch) {
        this.store = store;
        this.success = success;
        this.latch = latch;
    }

    @Override
    public void onCompleted(ReplicationCompleted replicationCompleted) {
        success[0] = true;
        latch.countDown();
    }

    @Override
    public void onErrored(ReplicationErrored replicationErrored) {
        success[0] = false;
        latch.countDown();
    }
}
