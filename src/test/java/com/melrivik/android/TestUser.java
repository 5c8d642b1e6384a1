package com.melrivik.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.sync.KnowledgeStore;
import com.melrivik.android.sync.QuestionRepository;
import com.melrivik.android.sync.SyncStore;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.server.RestServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A user signed in on the REST stand-in, whose local stores are seeded as replication would fill them (there is no
 * CouchDB here: replications fail). Store names are global, so each test uses its own phone and subject ids.
 */
public class TestUser {

    public static RestServer signIn(String phone) throws Exception {
        RestServer server = RestServer.start();
        System.setProperty("melrivik.couchdb.url", server.baseUrl() + "couchdb/");
        java.lang.reflect.Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Boolean[] sent = {null};
        UserManager.getInstance().sendVerifyCode(phone, (ok, e) -> sent[0] = ok);
        await(() -> sent[0] != null);
        UserManager.getInstance().login(phone, server.users.codeSentTo(phone), new LoadCallback<LoginResponse>() {
            public void onComplete() { }
            public void onSuccess(LoginResponse data) { }
            public void onError(Exception error) { }
        });
        await(() -> UserManager.getInstance().getToken() != null);
        return server;
    }

    /** A subject in the user's store, with its knowledge points, each with one question. */
    public static SubjectModel subject(String subjectId, boolean owned, String... knowledgeIds) throws Exception {
        SubjectModel subject = new SubjectModel();
        subject.subjectId = subjectId;
        subject.subjectName = "Subject " + subjectId;
        subject.owned = owned;
        UserDataStore.getInstance().updateSubject(subject);
        int serial = 0;
        for (String knowledgeId : knowledgeIds) {
            String questionStore = knowledgeId + "-q";
            put(new QuestionRepository(questionStore), knowledgeId + "-q1", map("text", "Question of " + knowledgeId));
            Map<String, Object> knowledge = map("title", "Knowledge " + knowledgeId, "text", "Text of " + knowledgeId);
            knowledge.put("serial_num", serial++);
            knowledge.put("associate_question_id", map(questionStore, Arrays.asList(knowledgeId + "-q1")));
            put(KnowledgeStore.obtain(subjectId), knowledgeId, knowledge);
        }
        return subject;
    }

    private static void put(SyncStore store, String id, Map<String, Object> body) throws Exception {
        DocumentRevision rev = new DocumentRevision(id);
        rev.setBody(DocumentBodyFactory.create(body));
        store.getStore().database().create(rev);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
