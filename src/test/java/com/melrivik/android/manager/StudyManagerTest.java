package com.melrivik.android.manager;

import static com.melrivik.android.TestUser.await;
import static com.melrivik.android.TestUser.signIn;
import static com.melrivik.android.TestUser.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.sync.UserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules of the learning service that the subject screens rest on, over the local stores. */
@RunWith(RobolectricTestRunner.class)
public class StudyManagerTest {
    private final StudyManager study = new StudyManager();

    @Test
    public void theSubjectListsHoldTheSubjectDocumentsWithTheirProgress() throws Exception {
        signIn("13900000301");
        subject("list-a", true, "list-a-k1", "list-a-k2");
        subject("list-b", false);
        HashMap<String, CompletedKnowledge> learned = new HashMap<>();
        learned.put("list-a-k1", new CompletedKnowledge("list-a", "list-a-k1", 0.8));
        UserDataStore.getInstance().addCompletedKnowledge("list-a", learned);
        UserDataStore.getInstance().createMarkerDocument();

        assertEquals(2, load(false).size());
        List<SubjectModel> owned = load(true);
        assertEquals(1, owned.size());
        assertEquals("list-a", owned.get(0).subjectId);
        assertEquals(1, owned.get(0).learnedKnowledgeNum);
        assertEquals(2, owned.get(0).knowledgeNum);
    }

    @Test
    public void checkingASubjectStartsFirstAndFailsWithoutItsKnowledge() throws Exception {
        signIn("13900000302");
        subject("check-a", true, "check-a-k1");
        subject("check-b", true);
        assertEquals("started succeeded", check("check-a"));
        assertTrue(check("check-b").startsWith("started failed"));
    }

    @Test
    public void anImportedSubjectTheUserHasIsRefusedUnlessOverwrittenAndKeepsItsProgress() throws Exception {
        signIn("13900000303");
        SubjectModel subject = subject("import-a", true, "import-a-k1");
        File[] zip = {null};
        study.exportSubject(subject, (file, e) -> zip[0] = file);
        await(() -> zip[0] != null);
        HashMap<String, CompletedKnowledge> learned = new HashMap<>();
        learned.put("import-a-k1", new CompletedKnowledge("import-a", "import-a-k1", 1));
        UserDataStore.getInstance().addCompletedKnowledge("import-a", learned);

        Object[] refused = importZip(zip[0], false);
        assertNull(refused[0]);
        assertTrue(refused[1] instanceof IOException);
        SubjectModel overwritten = (SubjectModel) importZip(zip[0], true)[0];
        assertEquals(1, overwritten.learnedKnowledgeNum);
    }

    private List<SubjectModel> load(boolean ownedOnly) throws Exception {
        List<List<SubjectModel>> result = new ArrayList<>();
        LoadCallback<List<SubjectModel>> callback = new LoadCallback<List<SubjectModel>>() {
            public void onSuccess(List<SubjectModel> data) { result.add(data); }
            public void onError(Exception error) { }
            public void onComplete() { }
        };
        if (ownedOnly) {
            study.loadOwnedSubjects(false, callback);
        } else {
            study.loadSubjects(false, callback);
        }
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    /** What the callback heard, in order. */
    private String check(String subjectId) throws Exception {
        StringBuilder heard = new StringBuilder();
        study.checkSubject(subjectId, new LoadCallback<Boolean>() {
            public void onSuccess(Boolean data) { heard.append(" succeeded"); }
            public void onError(Exception error) { heard.append(" failed"); }
            public void onComplete() { heard.append("started"); }
        });
        await(() -> heard.indexOf(" ") > 0);
        return heard.toString();
    }

    private Object[] importZip(File zip, boolean overwrite) throws Exception {
        Object[] result = {null, null};
        study.importSubject(new ByteArrayInputStream(Files.readAllBytes(zip.toPath())), overwrite, (subject, e) -> {
            result[0] = subject;
            result[1] = e;
        });
        await(() -> result[0] != null || result[1] != null);
        return result;
    }
}
