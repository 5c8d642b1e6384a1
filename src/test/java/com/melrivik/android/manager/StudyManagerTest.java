/*
 * Tests StudyRepository's handling of a subject's knowledge and the user's progress, with a new
 * signed-in user before each test. seedSubject puts a four-point subject into the user's store and
 * into its own knowledge store. learn records one point as completed through syncProgress.
 * loadSubjects turns the LoadCallback-based load into a direct result through SignedIn.call. The
 * tests check progress counts, reset, ZIP export and import, review card order and neighbours, the
 * order of load callbacks, owned-subject filtering, subject checks, and a note save that fails.
 */
package com.melrivik.android.manager;

import static com.melrivik.android.SignedIn.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;

import com.melrivik.android.SignedIn;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.repository.StudyRepository;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.review.NoteModel;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.sync.KnowledgeStore;
import com.melrivik.android.sync.UserDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

/** A subject's knowledge and the user's progress in it, through the app's StudyRepository over the local stores. */
@RunWith(RobolectricTestRunner.class)
public class StudyManagerTest {
    /**
     * JUnit builds a new test instance for each method, so this lookup runs once per test.
     */
    private final StudyRepository study = ManagerRegistry.getStudyRepository();

    @Before
    public void signIn() throws Exception {
        // Each test also uses its own subject id (s1 to s9), so stored data from other tests does
        // not match.
        SignedIn.newUser();
    }

    @Test
    public void aRoundsProgressIsWrittenAndReadBack() throws Exception {
        seedSubject("s1");
        learn("s1", "k1");

        // One of the four seeded points is learned, so the pair is (1 learned, 4 in total).
        Pair<Integer, Integer> progress = call(cb -> study.fetchProgressCount("s1", cb));
        assertEquals(Pair.create(1, 4), progress);
        assertTrue(call(cb -> study.checkLearned("s1", "k1", cb)));
        assertFalse(call(cb -> study.checkLearned("s1", "k2", cb)));
        SubjectModel subject = loadSubjects().get(0);
        assertEquals(1, subject.learnedKnowledgeNum);
        assertEquals(4, subject.knowledgeNum);
        // learned in the subject's first quarter: its first stage test asks about it
        assertEquals(1, subject.completedKnowledgeList.get("k1").stage);
    }

    @Test
    public void aResetSubjectHasNothingLearnedAndNoStageScore() throws Exception {
        seedSubject("s2");
        learn("s2", "k1");
        // A stage-one score of 0.8 is stored so that the reset has a stage score to clear.
        assertTrue(call(cb -> ManagerRegistry.getKnowledgeRepository().submitScore("s2", 1, 0.8, cb)));

        assertTrue(call(cb -> study.resetSubjectProgress("s2", cb)));
        assertFalse(call(cb -> study.checkLearned("s2", "k1", cb)));
        SubjectModel subject = loadSubjects().get(0);
        assertEquals(0, subject.learnedKnowledgeNum);
        // A cleared stage score reads as -1. A delta of 0 requires an exact match.
        assertEquals(-1, subject.periodScore1, 0);
    }

    @Test
    public void anExportedSubjectReplacesTheOwnOneOnlyWhenAsked() throws Exception {
        SubjectModel subject = seedSubject("s3");
        learn("s3", "k2");
        // The export writes one entry per knowledge point plus subject.json. The entry names are
        // sorted before comparing, so their order in the ZIP does not matter.
        File file = call(cb -> study.exportSubject(subject, cb));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("knowledge/k1", "knowledge/k2", "knowledge/k3", "knowledge/k4", "subject.json"), entries);

        // An import without replace must throw IOException, because s3 already belongs to the
        // user. Each import opens its own stream because the first one has been read.
        InputStream first = new FileInputStream(file);
        try {
            SignedIn.<SubjectModel>call(cb -> study.importSubject(first, false, cb));
            fail("imported over the user's own subject");
        } catch (IOException expected) {
        }
        InputStream second = new FileInputStream(file);
        // With replace set, the import succeeds and reports four points, and k2 still reads as
        // learned afterwards.
        SubjectModel again = call(cb -> study.importSubject(second, true, cb));
        assertEquals(4, again.knowledgeNum);
        assertTrue(call(cb -> study.checkLearned("s3", "k2", cb)));
    }

    @Test
    public void reviewCardsStandInTheSubjectsOrderAndShowWhatIsLearned() throws Exception {
        seedSubject("s4");
        learn("s4", "k3");
        // The documents were created k4 first, yet the cards start at k1, so card order does not
        // follow insertion order.
        List<ReviewModel> cards = call(cb -> study.fetchAllReviews("s4", cb));

        assertEquals("k1", cards.get(0).knowledge_id);
        // findReview steps by an offset from a knowledge id among the fetched cards. From k2, +1
        // gives k3 and -1 gives k1. From the first card, -1 gives null. An offset of 0 returns the
        // card itself.
        assertEquals("k3", study.findReview("k2", 1).knowledge_id);
        assertEquals("k1", study.findReview("k2", -1).knowledge_id);
        assertNull(study.findReview("k1", -1));
        assertTrue(study.findReview("k3", 0).hasLearned());
        assertFalse(study.findReview("k4", 0).hasLearned());
    }

    @Test
    public void aLoadTellsItsStartBeforeItsResult() throws Exception {
        seedSubject("s5");
        List<String> events = new ArrayList<>();
        // onComplete must run before loadSubjects returns, because the first event is checked
        // straight after the call. onSuccess may arrive later, hence the await.
        study.loadSubjects(false, new LoadCallback<List<SubjectModel>>() {
            public void onComplete() {
                events.add("started");
            }

            public void onSuccess(List<SubjectModel> data) {
                events.add("loaded " + data.get(0).subjectId);
            }

            public void onError(Exception error) {
                events.add("failed");
            }
        });
        assertEquals("started", events.get(0));
        SignedIn.await(() -> events.size() == 2);
        assertEquals("loaded s5", events.get(1));
    }

    @Test
    public void theOwnSubjectsLeaveOutTheOthersAndOtherDocuments() throws Exception {
        seedSubject("s6");
        SubjectModel other = new SubjectModel();
        other.subjectId = "s7";
        // s7 is stored without owned set, and a marker document is added to the same store.
        // loadSubjects counts two subjects, so the marker is left out, and the owned load keeps
        // only s6.
        assertTrue(UserDataStore.getInstance().updateSubject(other));
        assertTrue(UserDataStore.getInstance().createMarkerDocument());

        assertEquals(2, loadSubjects().size());
        // The owned load takes a LoadCallback, which is bridged by hand to call's callback,
        // passing on either the data or the error.
        List<SubjectModel> owned = call(cb -> study.loadOwnedSubjects(false, new LoadCallback<List<SubjectModel>>() {
            public void onComplete() {
            }

            public void onSuccess(List<SubjectModel> data) {
                cb.onResult(data, null);
            }

            public void onError(Exception error) {
                cb.onResult(null, error);
            }
        }));
        assertEquals(1, owned.size());
        assertEquals("s6", owned.get(0).subjectId);
    }

    @Test
    public void aSubjectWhoseKnowledgeCannotBeHadFailsItsCheck() throws Exception {
        seedSubject("s8");
        // s9 is saved with no knowledge seeded, so its check fails while s8's check succeeds. The
        // two checks may finish in either order, so the events are compared as a set.
        SubjectModel empty = new SubjectModel();
        empty.subjectId = "s9";
        assertTrue(call(cb -> study.saveSubject(empty, cb)));
        List<String> events = new ArrayList<>();
        for (String subjectId : Arrays.asList("s8", "s9")) {
            study.checkSubject(subjectId, new LoadCallback<Boolean>() {
                public void onComplete() {
                }

                public void onSuccess(Boolean data) {
                    events.add(subjectId + " here");
                }

                public void onError(Exception error) {
                    events.add(subjectId + " failed");
                }
            });
        }
        SignedIn.await(() -> events.size() == 2);
        assertTrue(events.containsAll(Arrays.asList("s8 here", "s9 failed")));
        // Saving through the repository leaves s9 marked owned, although this test never set
        // owned.
        assertTrue(UserDataStore.getInstance().getSubject("s9").owned);
    }

    /** Its callers unbox the answer (ReviewCardFragment shows review_note_save_failure on false). */
    @Test
    public void aNoteSaveThatFailsAnswersFalseWithItsError() throws Exception {
        // After logout the save ends with an error. The callback must still pass Boolean false
        // rather than null alongside it.
        UserManager.getInstance().logout();
        Object[] answer = {null, null};
        study.saveNote(new NoteModel(), (saved, e) -> {
            answer[0] = saved;
            answer[1] = e;
        });
        SignedIn.await(() -> answer[1] != null);
        assertEquals(false, answer[0]);
    }

    private void learn(String subjectId, String knowledgeId) throws Exception {
        // One round containing a single point scored 0.8, with an empty list as the other
        // argument. syncProgress must answer true.
        HashMap<String, CompletedKnowledge> round = new HashMap<>();
        round.put(knowledgeId, new CompletedKnowledge(subjectId, knowledgeId, 0.8));
        assertTrue(call(cb -> study.syncProgress(subjectId, round, new ArrayList<>(), cb)));
    }

    private List<SubjectModel> loadSubjects() throws Exception {
        return call(cb -> study.loadSubjects(false, new LoadCallback<List<SubjectModel>>() {
            public void onComplete() {
            }

            public void onSuccess(List<SubjectModel> data) {
                cb.onResult(data, null);
            }

            public void onError(Exception error) {
                cb.onResult(null, error);
            }
        }));
    }

    /** A subject of four knowledge points in the user's store and in its own store, as a sync brings them. */
    private SubjectModel seedSubject(String subjectId) throws Exception {
        SubjectModel subject = new SubjectModel();
        subject.subjectId = subjectId;
        subject.subjectName = "Subject " + subjectId;
        subject.owned = true;
        // The subject record is marked owned and goes into the user's store first. Its knowledge
        // goes into the subject's own KnowledgeStore.
        assertTrue(UserDataStore.getInstance().updateSubject(subject));
        DocumentStore store = KnowledgeStore.obtain(subjectId).getStore();
        // Points are created from k4 down to k1, each with serial_num equal to its number, so a
        // test can tell stored order apart from subject order.
        for (int i = 4; i >= 1; i--) {
            DocumentRevision rev = new DocumentRevision("k" + i);
            rev.setBody(DocumentBodyFactory.create(("{\"title\":\"Point " + i + "\",\"serial_num\":" + i + "}").getBytes(StandardCharsets.UTF_8)));
            store.database().create(rev);
        }
        return subject;
    }

}
