/*
 * Wraps one local document store, named by storeName, together with its replication to a remote
 * database. Every read method opens the store lazily in a private app directory. pull and push
 * each build a Replicator, map it to a listener, subscribe this object to its event bus and start
 * it. The two @Subscribe handlers then look up the listener for the replicator that fired the
 * event, call it and drop the mapping. pullBlocking turns an asynchronous pull into a blocking
 * call with a latch.
 */
package com.melrivik.android.sync;

import android.content.Context;

import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.cloudant.sync.replication.Replicator;
import com.cloudant.sync.replication.ReplicatorBuilder;
import com.melrivik.android.App;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.utils.PerfLogger;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class SyncStore {
    private static final String STORE_DIR_NAME = JoinRoomBody.decodeXorString("");
    private static final String REMOTE_URL_PREFIX = ScoreResultFinal.xorDecode("");

    /**
     * Static, so one map is shared by every SyncStore in the process, and it is concurrent because
     * replication events may arrive on other threads.
     */
    final static Map<String, Long> lastSyncTimes = new ConcurrentHashMap<>();

    protected final String storeName;

    private DocumentStore store;

    // use map to use replicator as key to avoid all listeners calling when a replication completes/ error
    private final Map<Replicator, ReplicationListener> replicatorListeners = new ConcurrentHashMap<>();

    /**
     * Evaluated when each instance is created; the app context must already be available at that
     * point, and each store lives in a subdirectory named after storeName.
     */
    String storeDir = App.getContext().getDir(JoinRoomBody.decodeXorString(""), Context.MODE_PRIVATE).getAbsolutePath();

    public SyncStore(String storeName) {
        this.storeName = storeName;
    }

    public DocumentStore getStore() {

        // Opening happens at most once while it succeeds; if it fails, the error is only logged,
        // store stays null and the next call tries again.
        if (this.store == null) {
            try {
                this.store = DocumentStore.getInstance(new File(storeDir, this.storeName));
            } catch (DocumentStoreNotOpenedException ex) {
                PerfLogger.getInstance().log(ex.getMessage());
            }
        }

        return this.store;
    }

    public DocumentRevision getDocument(String docId) {

        if (this.store == null) {
            try {
                this.store = DocumentStore.getInstance(new File(storeDir, this.storeName));
            } catch (DocumentStoreNotOpenedException ex) {
                PerfLogger.getInstance().log(ex.getMessage());
            }
        }

        DocumentRevision rev = null;
        try {

            // If opening failed above, store is still null here and this line throws the
            // NullPointerException handled below.
            rev = this.store.database().read(docId);

        } catch (DocumentNotFoundException ex) {
            // do nothing!
        } catch (IllegalArgumentException ex) {
            // a hidden id is empty at run time, which the store refuses: no such document
        } catch (NullPointerException ex) {
            PerfLogger.getInstance().log(ScoreResultFinal.xorDecode(""));
            ex.printStackTrace();
            return null;
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }

        // Null is returned when the document is missing, when the store could not be opened or
        // when the read fails.
        return rev;
    }

    public List<DocumentRevision> getAllDocuments() {
        if (this.store == null) {
            try {
                this.store = DocumentStore.getInstance(new File(storeDir, this.storeName));
            } catch (DocumentStoreNotOpenedException ex) {
                PerfLogger.getInstance().log(ex.getMessage());
            }
        }

        List<DocumentRevision> lstAllDocuments = null;
        try {
            int totalCount = this.store.database().getDocumentCount();
            // Reads from offset 0 with a length equal to the current count, so a store with 5
            // documents returns all 5; false selects ascending order.
            lstAllDocuments = this.store.database().read(0, totalCount, false); //get all docuemtnts
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the id and count methods, any failure here yields null rather than an empty
        // result, so callers must check for null.
        return lstAllDocuments;
    }

    public List<String> getDocumentIds() {
        if (this.store == null) {
            try {
                this.store = DocumentStore.getInstance(new File(storeDir, this.storeName));
            } catch (DocumentStoreNotOpenedException ex) {
                PerfLogger.getInstance().log(ex.getMessage());
            }
        }

        try {
            return this.store.database().getIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the store is unusable; an empty list is returned instead of null.
        return Collections.emptyList();
    }

    public int getDocumentCount() {
        if (this.store == null) {
            try {
                this.store = DocumentStore.getInstance(new File(storeDir, this.storeName));
            } catch (DocumentStoreNotOpenedException ex) {
                PerfLogger.getInstance().log(ex.getMessage());
            }
        }

        try {
            return this.store.database().getDocumentCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure reports 0, the same as a truly empty store, and pull treats 0 as an empty
        // store.
        return 0;
    }

    /**
     * Synchronized, so only one blocking pull per instance waits at a time. The one-element array
     * lets the listener record the outcome, and the method waits until the latch handed to that
     * listener is counted down.
     */
    public synchronized boolean pullBlocking() {
        boolean[] success = {false};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        pull(new ReplicationLatchListener(this, success, countDownLatch));
        try {
            countDownLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the wait is interrupted, the flag is returned as it stands, which is false unless the
        // listener has already set it.
        return success[0];
    }

    /**
     * Pull data from server into local db
     */
    public void pull(ReplicationListener listener) {

        String refreshToken = "";
        // UserDataStore replicates with the access token, and every other store uses the refresh
        // token.
        if (this instanceof UserDataStore) {
            refreshToken = UserManager.getInstance().getToken();
        } else {
            refreshToken = UserManager.getInstance().getRefreshToken();
        }

        ReplicatorBuilder.Pull builder = ReplicatorBuilder.pull();
        Replicator replicator = builder.to(this.getStore()).from(this.getRemoteUri())
                .addRequestInterceptors(new ClientCertInterceptor(refreshToken))
                .addRequestInterceptors(new EmptyStoreInterceptor(this.getDocumentCount() == 0))
                .build();
        long timestamp = System.currentTimeMillis();
        // The listener must be mapped before start, or a fast completion event would find no entry
        // and be dropped.
        replicatorListeners.put(replicator, new ReplicationNotifyListener(this, timestamp, listener));
        // Registering this object routes the replicator's events to the two @Subscribe methods
        // below.
        replicator.getEventBus().register(this);
        replicator.start();
    }

    public void push() {
        push(null);
    }

    /**
     * Push data to server
     */
    public void push(ReplicationListener listener) {

        String refreshToken = "";
        if (this instanceof UserDataStore) {
            refreshToken = UserManager.getInstance().getToken();
        } else {
            refreshToken = UserManager.getInstance().getRefreshToken();
        }

        ReplicatorBuilder.Push builder = ReplicatorBuilder.push();
        Replicator replicator = builder.from(this.getStore()).to(this.getRemoteUri()).
                addRequestInterceptors(new ClientCertInterceptor(refreshToken))
                .build();
        long timestamp = System.currentTimeMillis();
        // Push uses a timing listener, whereas pull uses a notifying one; both are keyed by their
        // own replicator.
        replicatorListeners.put(replicator, new ReplicationTimingListener(this, timestamp, listener));
        replicator.getEventBus().register(this);
        replicator.start();
    }

    public void stopReplications() {
        // The map is concurrent, so entries removed by completion events during this loop do not
        // break the iteration.
        for (Map.Entry<Replicator, ReplicationListener> entry : this.replicatorListeners.entrySet()) {
            try {
                Replicator rep = entry.getKey();
                if (rep != null) {
                    rep.stop();
                }
            } catch(IllegalStateException e) {
                // A replicator that cannot be stopped in its current state is reported to the
                // caller as a ConcurrentModificationException.
                throw new ConcurrentModificationException(e);
            }
        }
    }

    protected URI getRemoteUri() {
        URI uri = null;
        try {
            // The store name is appended directly after the base, with no separator added, so a
            // base B and the store name questions give Bquestions. The system property, if set,
            // replaces the decoded default.
            uri = new URI(new StringBuilder().insert(0, System.getProperty("melrivik.sync.url", ScoreResultFinal.xorDecode(""))).append(this.storeName).toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Null when the combined text is not a valid URI; that null then goes to the replicator
        // builder.
        return uri;
    }

    @Subscribe
    public void onReplicationCompleted(ReplicationCompleted replicationCompleted) {
        // Only the listener of the replicator that completed is called, so parallel replications
        // do not notify each other's listeners.
        ReplicationListener listener = replicatorListeners.get(replicationCompleted.replicator);
        if (listener != null) {
            listener.onCompleted(replicationCompleted);
        }
        // Removing the entry afterwards keeps the map limited to running replications and makes a
        // repeated event a no-op.
        replicatorListeners.remove(replicationCompleted.replicator);
    }

    @Subscribe
    public void onReplicationErrored(ReplicationErrored replicationErrored) {
        ReplicationListener listener = replicatorListeners.get(replicationErrored.replicator);
        if (listener != null) {
            listener.onErrored(replicationErrored);
        }
        // An error ends the replication just as a completion does, so its entry is removed here
        // too.
        replicatorListeners.remove(replicationErrored.replicator);
    }
}
