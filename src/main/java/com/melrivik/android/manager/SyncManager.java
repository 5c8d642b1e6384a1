package com.melrivik.android.manager;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.sync.ActivityConfigCache;
import com.melrivik.android.sync.KnowledgeStore;
import com.melrivik.android.sync.PostRepository;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.AppExecutors;

import java.util.concurrent.CountDownLatch;

/**
 * Brings the signed-in user's stores up to date: pulls the user's store, the posts, the activity config and
 * the current subject's knowledge in parallel, waits for all of them, then pushes the user's store and
 * reports that push to the callback.
 */
public class SyncManager {
    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    /**
     * @param callback onComplete when the sync starts; onSuccess(true) or onError, on the main thread, when it ends
     */
    public void sync(LoadCallback<Boolean> callback) {
        if (callback != null) {
            callback.onComplete();
        }
        AppExecutors.runInBackground(() -> {
            SubjectModel subject = UserManager.getInstance().getCurrentSubject();
            CountDownLatch latch = new CountDownLatch(subject == null ? 3 : 4);
            UserDataStore.getInstance().pull(new ReplicationLatch(this, latch));
            PostRepository.getInstance().pull(new ReplicationLatchCounter(this, latch));
            ActivityConfigCache.getInstance().pull(new ReplicationLatchReleaser(this, latch));
            if (subject != null) {
                KnowledgeStore.obtain(subject.subjectId).pull(new ReplicationLatchReleaser(this, latch));
            }
            try {
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserDataStore.getInstance().push(new ReplicationResultCallback(this, callback));
        });
    }
}
