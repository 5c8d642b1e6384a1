package com.melrivik.android.sync;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

public interface ReplicationListener {
    /**
     * Called when a replicationCompleted event occurs for a corresponding start replication event
     * @param replicationCompleted Of completion event
     */
    void onCompleted(ReplicationCompleted replicationCompleted);

    /**
     * Called when an error occurs for a replication event.
     * @param replicationErrored of the replication event that caused the error
     */
    void onErrored(ReplicationErrored replicationErrored);
}
