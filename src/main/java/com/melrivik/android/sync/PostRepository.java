/*
 * Reads posts and a visibility flag from a synced document store and exposes them as cold RxJava
 * Observables. Each subscription calls pullBlocking and then reads local documents. The class is a
 * lazily created singleton bound to a decoded endpoint.
 */
package com.melrivik.android.sync;

import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentRevision;
import com.melrivik.android.model.learn.LearnedKnowledgeResult;
import com.melrivik.android.model.post.PostConfig;
import com.melrivik.android.model.post.PostModel;
import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.utils.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostRepository extends SyncStore {
    /**
     * volatile makes double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile PostRepository instance = null;
    private static final String visibilityDocId = LearnedKnowledgeResult.decodeString("");
    private static final String endpoint = Glyph.decode("");

    public static PostRepository getInstance() {
        if (instance == null) {
            synchronized (PostRepository.class) {
                if (instance == null) {
                    instance = new PostRepository(Glyph.decode(""));
                }
            }
        }
        return instance;
    }

    public PostRepository(String endpoint) {
        super(endpoint);
    }

    public Observable<Boolean> observeVisible() {
        // Observable.create defers the work until subscription, and it repeats the pull and read
        // for every subscriber on the subscribing thread.
        return Observable.create(emitter -> emitVisible(emitter));
    }

    private void emitVisible(ObservableEmitter<Boolean> emitter) throws Exception {
        pullBlocking();
        DocumentRevision doc = getDocument(LearnedKnowledgeResult.decodeString(""));
        // A missing configuration document is reported as not visible rather than as an error.
        if (doc == null) {
            emitter.onNext(false);
        } else {
            PostConfig config = JsonUtils.fromJson(doc.getBody().asBytes(), PostConfig.class);
            emitter.onNext(config.visible);
        }
        emitter.onComplete();
    }

    public Observable<List<PostModel>> observePosts() {
        return Observable.create(emitter -> emitPosts(emitter));
    }

    private void emitPosts(ObservableEmitter<List<PostModel>> emitter) throws Exception {
        pullBlocking();
        List<DocumentRevision> all = getAllDocuments();
        List<PostModel> posts = new ArrayList<>();
        for (DocumentRevision revision : all) {
            PostModel post = JsonUtils.fromJson(revision.getBody().asBytes(), PostModel.class);
            // Skips documents whose title and body are both empty, so documents that are not posts
            // drop out.
            if (!TextUtils.isEmpty(post.title) || !TextUtils.isEmpty(post.body)) {
                // The id comes from the revision because the JSON body is not relied on to carry
                // it.
                post._id = revision.getId();
                posts.add(post);
            }
        }
        Collections.sort(posts, (o1, o2) -> compareByLastModifyDesc(o1, o2));
        // Keeps only the 100 most recently modified posts; subList returns a view backed by the
        // sorted list.
        if (posts.size() > 100) {
            emitter.onNext(posts.subList(0, 100));
        } else {
            emitter.onNext(posts);
        }
        emitter.onComplete();
    }

    private static int compareByLastModifyDesc(PostModel o1, PostModel o2) {
        // Negating Long.compare gives descending order: for last_modify values 5 and 9, compare
        // returns -1 and negation gives 1, so 9 sorts first; negation is safe because the result
        // is only -1, 0 or 1.
        return Long.compare(o1.last_modify, o2.last_modify) * (-1);
    }
}
