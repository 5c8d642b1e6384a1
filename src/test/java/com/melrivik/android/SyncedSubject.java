package com.melrivik.android;

import com.google.gson.Gson;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.server.SyncServer;

import java.io.IOException;

/**
 * For tests: a subject on the sync stand-in as the app's stores replicate it: in the user's database, and its
 * knowledge points (one question each) in their own. Database names are global: each test uses its own subject ids.
 */
public final class SyncedSubject {

    public static SubjectModel subject(String subjectId, boolean owned) {
        SubjectModel subject = new SubjectModel();
        subject.subjectId = subjectId;
        subject.subjectName = "Subject " + subjectId;
        subject.owned = owned;
        return subject;
    }

    public static SubjectModel put(String userId, SubjectModel subject, String... knowledgeIds) throws IOException {
        subject.knowledgeNum = knowledgeIds.length;
        SyncServer.put(userId, subject.subjectId, new Gson().toJson(subject));
        for (int i = 0; i < knowledgeIds.length; i++) {
            String k = knowledgeIds[i];
            SyncServer.put(k + "-q", k + "-q1", "{\"text\":\"Question of " + k + "\"}");
            SyncServer.put(subject.subjectId, k, "{\"title\":\"Knowledge " + k + "\",\"text\":\"Text of " + k + "\",\"serial_num\":" + i
                    + ",\"associate_question_id\":{\"" + k + "-q\":[\"" + k + "-q1\"]}}");
        }
        return subject;
    }
}
