/*
 * Each public method except findReview wraps its work in a Job: run executes it through
 * AppExecutors.runInBackground and posts the result, or the exception it threw, to the callback on
 * the main thread; runBoolean folds a null answer into false, and load maps the outcome onto
 * onSuccess or onError. Writes to the user's store pass through pushed, which sends them to the
 * server. The reviews field keeps the card list built last: fetchAllReviews and fetchReview fill
 * it, saveReview edits one card, and findReview reads it directly on the caller's thread.
 */
package com.melrivik.android.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.melrivik.android.App;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.repository.StudyRepository;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.couchdb.WrongQuestion;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.review.NoteModel;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.sync.KnowledgeStore;
import com.melrivik.android.sync.QuestionRepository;
import com.melrivik.android.sync.SyncStore;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.JsonUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The learning service over the user's store (UserDataStore: the subjects with their completed knowledge and stage
 * scores, the recent subjects, notes and wrong questions) and each subject's own stores (KnowledgeStore, and the
 * QuestionRepository stores its knowledge points name). The work runs in the background and the callbacks come on the
 * main thread; a LoadCallback's onComplete comes first, when the work starts, as its callers show their spinners there.
 */
public class StudyManager implements StudyRepository {
    /** An exported subject is a zip: the subject, then its knowledge documents, then its question documents. */
    private static final String SUBJECT_ENTRY = "subject.json";
    /**
     * Prefixes of entry names: a question document is stored as questions/, its store's name, a
     * slash and its id, and importSubject splits that path at the first slash.
     */
    private static final String KNOWLEDGE_DIR = "knowledge/";
    private static final String QUESTIONS_DIR = "questions/";

    /** The review cards that were built last, in the subject's order, for findReview. */
    private volatile List<ReviewModel> reviews = Collections.emptyList();

    /**
     * The work of one call; any Exception it throws becomes the callback's error instead of
     * escaping the background task.
     */
    private interface Job<T> {
        T run() throws Exception;
    }

    private static <T> void run(Job<T> job, ResultCallback<T> callback) {
        AppExecutors.runInBackground(() -> {
            T result = null;
            Exception error = null;
            try {
                result = job.run();
            } catch (Exception e) {
                error = e;
            }
            // Copied into effectively final locals so the main-thread lambda can capture them. A
            // throwing job sends null data with its exception; a job that returns null sends null
            // with no error.
            T data = result;
            Exception failure = error;
            // With no callback the job still runs and its outcome is dropped.
            if (callback != null) {
                AppExecutors.runOnMainThread(() -> callback.onResult(data, failure));
            }
        });
    }

    /** A Boolean job that fails answers false with its error: its callers unbox the answer. */
    private static void runBoolean(Job<Boolean> job, ResultCallback<Boolean> callback) {
        // A job that returns null is answered false as well, not only one that throws.
        run(job, callback == null ? null : (done, e) -> callback.onResult(done != null && done, e));
    }

    private static <T> void load(Job<T> job, LoadCallback<T> callback) {
        if (callback == null) {
            run(job, null);
            return;
        }
        // onComplete is called right here on the caller's thread, before the job is even queued.
        callback.onComplete();
        run(job, (data, e) -> {
            // onSuccess only sees a job that did not throw; its data can still be null.
            if (e != null) {
                callback.onError(e);
            } else {
                callback.onSuccess(data);
            }
        });
    }

    private static UserDataStore user() {
        return UserDataStore.getInstance();
    }

    /** A write to the user's store, then sent to the server. */
    private static boolean pushed(boolean saved) {
        // The push happens whatever saved is, and its own outcome is not part of the answer: saved
        // is handed back unchanged.
        user().push();
        return saved;
    }

    @Override
    public void loadSubjects(boolean noCache, LoadCallback<List<SubjectModel>> callback) {
        load(() -> subjects(noCache, false), callback);
    }

    @Override
    public void loadOwnedSubjects(boolean noCache, LoadCallback<List<SubjectModel>> callback) {
        load(() -> subjects(noCache, true), callback);
    }

    /** The user's subjects (the documents of the user's store that hold a subject), the recently learned ones first. */
    private static List<SubjectModel> subjects(boolean noCache, boolean ownedOnly) {
        if (noCache) {
            // Blocks this background thread until the user's store is pulled from the server.
            user().pullBlocking();
        }
        List<String> order = user().getRecentSubjectIds();
        List<SubjectModel> subjects = new ArrayList<>();
        for (DocumentRevision rev : user().getAllDocuments()) {
            // A document counts as a subject when its id equals the subjectId field in its body;
            // the user's other documents are skipped.
            if (rev.getId().equals(rev.getBody().asMap().get("subjectId"))) {
                SubjectModel subject = JsonUtils.fromJson(rev.getBody().asBytes(), SubjectModel.class);
                if (subject.owned || !ownedOnly) {
                    subjects.add(withProgress(subject));
                }
            }
        }
        // Collections.sort is stable, so subjects absent from the recent list follow all recent
        // ones in the order the store gave them.
        Collections.sort(subjects, (a, b) -> Integer.compare(rank(order, a), rank(order, b)));
        return subjects;
    }

    private static int rank(List<String> order, SubjectModel subject) {
        // Example: with order [b, a], b ranks 0, a ranks 1 and an unlisted c ranks 2, the list's
        // size.
        int index = order.indexOf(subject.subjectId);
        return index < 0 ? order.size() : index;
    }

    private static SubjectModel withProgress(SubjectModel subject) {
        // Recounted from the completed map on each call; a null map counts 0.
        subject.learnedKnowledgeNum = subject.completedKnowledgeList == null ? 0 : subject.completedKnowledgeList.size();
        int total = KnowledgeStore.obtain(subject.subjectId).getDocumentCount();
        // A local knowledge store with no documents leaves knowledgeNum as the subject document
        // has it.
        if (total > 0) {
            subject.knowledgeNum = total;
        }
        return subject;
    }

    @Override
    public void fetchKnowledge(String subjectId, String knowledgeId, ResultCallback<Knowledge> callback) {
        run(() -> KnowledgeStore.obtain(subjectId).findById(knowledgeId), callback);
    }

    /** Adds the subject to the user's own subjects (not to the recent ones, whose document id is hidden). */
    @Override
    public void saveSubject(SubjectModel subject, ResultCallback<Boolean> callback) {
        runBoolean(() -> {
            // owned is set on the caller's own object before the write, so it stays set even if
            // the write fails.
            subject.owned = true;
            return pushed(user().updateSubject(subject));
        }, callback);
    }

    @Override
    public void exportSubject(SubjectModel subject, ResultCallback<File> callback) {
        run(() -> {
            KnowledgeStore store = KnowledgeStore.obtain(subject.subjectId);
            // An empty store is pulled first so the export carries knowledge; if the pull brings
            // nothing, the zip holds only the subject entry.
            if (store.getDocumentCount() == 0) {
                store.pullBlocking();
            }
            // One name per subject in the cache directory, so a new export writes over the
            // previous one.
            File file = new File(App.getContext().getCacheDir(), subject.subjectId + ".zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
                putEntry(zip, SUBJECT_ENTRY, JsonUtils.toJson(subject).getBytes(StandardCharsets.UTF_8));
                // A set, as several knowledge points can name one question store; each store's
                // documents go in once.
                Set<String> questionStores = new HashSet<>();
                for (DocumentRevision rev : store.getAllDocuments()) {
                    putEntry(zip, KNOWLEDGE_DIR + rev.getId(), rev.getBody().asBytes());
                    // The keys of associate_question_id name question stores. When fromRevision
                    // gives null the point's knowledge entry is written but no question stores are
                    // collected from it.
                    Knowledge knowledge = KnowledgeStore.fromRevision(rev, false);
                    if (knowledge != null) {
                        questionStores.addAll(knowledge.associate_question_id.keySet());
                    }
                }
                for (String questionStore : questionStores) {
                    for (DocumentRevision rev : new QuestionRepository(questionStore).getAllDocuments()) {
                        putEntry(zip, QUESTIONS_DIR + questionStore + "/" + rev.getId(), rev.getBody().asBytes());
                    }
                }
            }
            return file;
        }, callback);
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Reads a subject that exportSubject wrote. A subject the user has already is refused unless overwrite is set; its
     * knowledge and questions are then replaced and the user's progress in it stays. A new subject starts unlearned.
     */
    @Override
    public void importSubject(InputStream inputStream, boolean overwrite, ResultCallback<SubjectModel> callback) {
        run(() -> {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            // The whole zip is read into memory first, so subject.json is found wherever it
            // stands; a later entry of the same name replaces an earlier one's bytes.
            try (ZipInputStream zip = new ZipInputStream(inputStream)) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    entries.put(entry.getName(), IOUtils.toByteArray(zip));
                }
            }
            // A zip without subject.json fails here, before anything is written.
            if (!entries.containsKey(SUBJECT_ENTRY)) {
                throw new IOException("not an exported subject");
            }
            SubjectModel subject = JsonUtils.fromJson(entries.get(SUBJECT_ENTRY), SubjectModel.class);
            SubjectModel existing = user().getSubject(subject.subjectId);
            // The refusal comes before any document is written, so the stores are left as they
            // were.
            if (existing != null && !overwrite) {
                throw new IOException("the subject is there already: " + subject.subjectName);
            }
            // Names outside both prefixes, subject.json among them, are passed over. Documents are
            // written one by one, so a failure midway keeps those already written.
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                String name = entry.getKey();
                if (name.startsWith(KNOWLEDGE_DIR)) {
                    putDocument(KnowledgeStore.obtain(subject.subjectId), name.substring(KNOWLEDGE_DIR.length()), entry.getValue());
                } else if (name.startsWith(QUESTIONS_DIR)) {
                    String path = name.substring(QUESTIONS_DIR.length());
                    // Example: questions/storeA/q1 leaves storeA/q1, which splits into the store
                    // storeA and the document id q1.
                    int slash = path.indexOf('/');
                    putDocument(new QuestionRepository(path.substring(0, slash)), path.substring(slash + 1), entry.getValue());
                }
            }
            QuestionRepository.clearCaches(null);
            if (existing != null) {
                // The stored subject document is returned with fresh counts and is not written
                // over with the imported one.
                return withProgress(existing);
            }
            subject.owned = true;
            subject.completedKnowledgeList = null;
            // The four scores get the same -1 that resetSubjectProgress writes.
            subject.periodScore1 = subject.periodScore2 = subject.periodScore3 = subject.finalScore = -1;
            pushed(user().updateSubject(subject));
            return withProgress(subject);
        }, callback);
    }

    /**
     * Replaces the body whole when the id is there; DocumentNotFoundException from read sends it
     * to the create branch instead.
     */
    private static void putDocument(SyncStore store, String id, byte[] body) throws Exception {
        DocumentStore documents = store.getStore();
        try {
            DocumentRevision rev = documents.database().read(id);
            rev.setBody(DocumentBodyFactory.create(body));
            documents.database().update(rev);
        } catch (DocumentNotFoundException e) {
            DocumentRevision rev = new DocumentRevision(id);
            rev.setBody(DocumentBodyFactory.create(body));
            documents.database().create(rev);
        }
    }

    /**
     * The review notes: the questions the user answered wrongly (showKnowledge false), or the knowledge points the user
     * marked (showKnowledge true, with their titles).
     */
    @Override
    public void fetchReviews(String subjectId, boolean showKnowledge, ResultCallback<List<ReviewModel>> callback) {
        run(() -> {
            KnowledgeStore store = KnowledgeStore.obtain(subjectId);
            Map<String, CompletedKnowledge> completed = user().getCompletedKnowledge(subjectId);
            List<WrongQuestion> wrongQuestions = user().getSubjectWrongQuestions(subjectId);
            List<ReviewModel> list = new ArrayList<>();
            for (WrongQuestion wrong : wrongQuestions) {
                // The comparison picks the entry kind: with showKnowledge true only marks (no
                // question id) are looked up, with false only wrong answers; the other kind gets
                // no knowledge and is skipped.
                Knowledge knowledge = (wrong.questionIdV2 == null) == showKnowledge ? store.findById(wrong.knowledgeId) : null;
                Question question = knowledge == null ? null : knowledge.findSpecialQuestion(wrong.questionIdV2);
                // A wrong answer whose question is no longer in its knowledge point is dropped;
                // with showKnowledge true an entry is kept whatever findSpecialQuestion answers.
                if (knowledge == null || (question == null && !showKnowledge)) {
                    continue;
                }
                // list.size() is the card's place among those kept so far, so skipped entries
                // leave no gaps in order.
                ReviewModel review = review(subjectId, knowledge, list.size(), completed);
                // A question card takes the question's id, text and label, an empty title, and the
                // question's note in place of the knowledge point's.
                if (question != null) {
                    review.question_id = question._id;
                    review.text = question.text;
                    review.label = question.label;
                    review.title = "";
                    review.origin_question = question;
                    review.origin_note = user().getQuestionNote(subjectId, knowledge._id, question._id);
                }
                list.add(review);
            }
            return list;
        }, callback);
    }

    /** A knowledge point's card: its text, the user's score in it (-1 until learned) and note. */
    private static ReviewModel review(String subjectId, Knowledge knowledge, int order, Map<String, CompletedKnowledge> completed) {
        CompletedKnowledge done = completed.get(knowledge._id);
        ReviewModel review = new ReviewModel(subjectId, knowledge._id, null, knowledge.text, done == null ? -1 : done.score);
        review.title = knowledge.title;
        review.order = order;
        review.origin_knowledge = knowledge;
        review.origin_note = user().getKnowledgeNote(subjectId, knowledge._id);
        return review;
    }

    private static List<ReviewModel> reviews(String subjectId, List<Knowledge> knowledgeList) {
        Map<String, CompletedKnowledge> completed = user().getCompletedKnowledge(subjectId);
        List<ReviewModel> list = new ArrayList<>();
        // Cards keep knowledgeList's order, numbered from 0.
        for (Knowledge knowledge : knowledgeList) {
            list.add(review(subjectId, knowledge, list.size(), completed));
        }
        return list;
    }

    @Override
    public void fetchSubjectInfo(String subjectId, ResultCallback<SubjectModel> callback) {
        run(() -> {
            SubjectModel subject = user().getSubject(subjectId);
            return subject == null ? null : withProgress(subject);
        }, callback);
    }

    /** Marks the knowledge point for review, or takes the mark away; answers whether it is marked now. */
    @Override
    public void markKnowledge(String subjectId, String knowledgeId, ResultCallback<Boolean> callback) {
        runBoolean(() -> {
            boolean marked = !isMarked(subjectId, knowledgeId);
            setMarked(subjectId, knowledgeId, marked);
            // pushed hands marked back unchanged, so the callback hears the new state, not whether
            // the write worked.
            return pushed(marked);
        }, callback);
    }

    /** A mark is a wrong-question entry of the knowledge point without a question. */
    private static boolean isMarked(String subjectId, String knowledgeId) {
        for (WrongQuestion wrong : user().getSubjectWrongQuestions(subjectId)) {
            // Entries with a question id are wrong answers and don't count, so a point can hold
            // both kinds.
            if (knowledgeId.equals(wrong.knowledgeId) && wrong.questionIdV2 == null) {
                return true;
            }
        }
        return false;
    }

    private static void setMarked(String subjectId, String knowledgeId, boolean marked) {
        // One entry with a null question id serves both directions: it is added to mark and handed
        // to deleteWrongQuestion to unmark.
        WrongQuestion mark = new WrongQuestion(subjectId, knowledgeId, null);
        if (marked) {
            user().addWrongQuestions(subjectId, new ArrayList<>(Collections.singletonList(mark)));
        } else {
            user().deleteWrongQuestion(mark);
        }
    }

    @Override
    public void fetchSubject(String subjectId, ResultCallback<SubjectModel> callback) {
        run(() -> user().getSubject(subjectId), callback);
    }

    @Override
    public void reloadSubject(String subjectId, ResultCallback<SubjectModel> callback) {
        run(() -> {
            // Blocks until the user's store is pulled, so the subject comes back as the pull left
            // it.
            user().pullBlocking();
            return user().getSubject(subjectId);
        }, callback);
    }

    @Override
    public void updateSubject(SubjectModel subject, ResultCallback<Boolean> callback) {
        runBoolean(() -> pushed(user().updateSubject(subject)), callback);
    }

    @Override
    public void loadQuestions(String subjectId, List<Knowledge> knowledgeIds,
                              ResultCallback<Pair<List<Knowledge>, List<Question>>> callback) {
        run(() -> {
            KnowledgeStore store = KnowledgeStore.obtain(subjectId);
            List<Knowledge> knowledgeList = new ArrayList<>();
            List<Question> questions = new ArrayList<>();
            for (Knowledge item : knowledgeIds) {
                // Only the _id of each given Knowledge is used; the full point is read from the
                // store, ids it lacks are dropped, and the questions follow the given order.
                Knowledge knowledge = store.findById(item._id);
                if (knowledge != null) {
                    knowledgeList.add(knowledge);
                    questions.addAll(knowledge.questions);
                }
            }
            return Pair.create(knowledgeList, questions);
        }, callback);
    }

    @Override
    public void fetchReviewsByIds(String subjectId, List<String> reviewIds, ResultCallback<List<ReviewModel>> callback) {
        run(() -> reviews(subjectId, KnowledgeStore.obtain(subjectId).findAllById(reviewIds)), callback);
    }

    @Override
    public void fetchKnowledgeByIds(String subjectId, ArrayList<String> knowledgeIds, ResultCallback<List<Knowledge>> callback) {
        run(() -> KnowledgeStore.obtain(subjectId).findAllById(knowledgeIds), callback);
    }

    @Override
    public void syncSubject(String subjectId, ResultCallback<Boolean> callback) {
        // The pull's own boolean is the answer; a thrown error makes it false.
        runBoolean(() -> KnowledgeStore.obtain(subjectId).pullBlocking(), callback);
    }

    /** Makes sure the subject's knowledge is here to learn, syncing it when it is not. */
    @Override
    public void checkSubject(String subjectId, LoadCallback<Boolean> callback) {
        load(() -> {
            KnowledgeStore store = KnowledgeStore.obtain(subjectId);
            // Pulled only when nothing is stored yet.
            if (store.getDocumentCount() == 0) {
                store.pullBlocking();
            }
            // Counting again turns a pull that brought nothing into an error for onError.
            if (store.getDocumentCount() == 0) {
                throw new IOException("the subject's knowledge could not be synced");
            }
            return true;
        }, callback);
    }

    /**
     * Adds a round's learned knowledge and wrong questions. A knowledge point learned for the first time belongs to the
     * stage (the quarter of the subject) that the user is in then, which its stage test asks about; afterwards the next
     * stage test is unlocked once its quarter is learned.
     */
    @Override
    public void syncProgress(String subjectId, HashMap<String, CompletedKnowledge> courses,
                             List<WrongQuestion> wrongQuestions, ResultCallback<Boolean> callback) {
        runBoolean(() -> {
            Map<String, CompletedKnowledge> completed = user().getCompletedKnowledge(subjectId);
            // total and learned are read once before the loop; learned then grows by one for each
            // point learned for the first time.
            int total = KnowledgeStore.obtain(subjectId).getDocumentCount();
            int learned = completed.size();
            for (CompletedKnowledge course : courses.values()) {
                CompletedKnowledge before = completed.get(course.knowledgeId);
                // Example: total 40 with 10 learned before: the first new point gets 10 * 4 / 40 +
                // 1 = 2, and learned becomes 11. Counts 0 to 9 give stage 1 and 30 to 39 give 4;
                // min keeps 40 and more at 4, and an empty store puts every point in stage 1. A
                // point already in the map keeps its stage.
                course.stage = before != null ? before.stage : Math.min(4, total == 0 ? 1 : learned++ * 4 / total + 1);
            }
            boolean saved = user().addCompletedKnowledge(subjectId, courses);
            // An empty wrongQuestions list skips that write.
            if (!wrongQuestions.isEmpty()) {
                user().addWrongQuestions(subjectId, wrongQuestions);
            }
            return pushed(saved);
        }, (saved, e) -> {
            // Whatever the outcome, fetchReviewStage is started with an empty callback before the
            // caller hears back, on the main thread.
            ManagerRegistry.getKnowledgeRepository().fetchReviewStage(subjectId, (stage, e2) -> { });
            if (callback != null) {
                callback.onResult(saved, e);
            }
        });
    }

    /** The count of the user's learned knowledge points of the subject, and of all its knowledge points. */
    @Override
    public void fetchProgressCount(String subjectId, ResultCallback<Pair<Integer, Integer>> callback) {
        run(() -> {
            int total = KnowledgeStore.obtain(subjectId).getDocumentCount();
            // An empty store fails instead of answering a total of 0.
            if (total == 0) {
                throw new IOException("the subject's knowledge is not here");
            }
            return Pair.create(user().getCompletedKnowledgeCount(subjectId), total);
        }, callback);
    }

    /** The note of a question (categoryId) of the knowledge point, or of the knowledge point when categoryId is empty. */
    @Override
    public void fetchNote(String subjectId, String categoryId, String knowledgeId, ResultCallback<NoteModel> callback) {
        run(() -> TextUtils.isEmpty(categoryId) ? user().getKnowledgeNote(subjectId, knowledgeId)
                : user().getQuestionNote(subjectId, knowledgeId, categoryId), callback);
    }

    @Override
    public void saveNote(NoteModel newNote, ResultCallback<Boolean> callback) {
        runBoolean(() -> pushed(user().saveNote(newNote)), callback);
    }

    /** Saves a card's note and its mark (enabled), and puts the card at its index among the cards built last. */
    @Override
    public void saveReview(ReviewModel review, int index, boolean enabled, ResultCallback<ReviewModel> callback) {
        run(() -> {
            // The note and the mark are written without checking their answers; the callback gets
            // the review back unless something throws.
            if (review.origin_note != null) {
                user().saveNote(review.origin_note);
            }
            setMarked(review.subject_id, review.knowledge_id, enabled);
            // A new list replaces the volatile field, so a findReview meanwhile reads either the
            // old or the new list, never one half-changed. An index out of range leaves the cards
            // as they were.
            List<ReviewModel> list = new ArrayList<>(reviews);
            if (index >= 0 && index < list.size()) {
                list.set(index, review);
                reviews = list;
            }
            // Sends the note and mark written above; its answer is not checked.
            pushed(true);
            return review;
        }, callback);
    }

    @Override
    public void fetchReview(String subjectId, String knowledgeId, int index, ResultCallback<ReviewModel> callback) {
        run(() -> {
            // Cards are rebuilt only when there are none or the first card is of another subject;
            // otherwise the kept cards, with saveReview's edits, are searched. index becomes
            // findReview's offset.
            if (reviews.isEmpty() || !subjectId.equals(reviews.get(0).subject_id)) {
                reviews = reviews(subjectId, KnowledgeStore.obtain(subjectId).getKnowledgeSeeded());
            }
            return findReview(knowledgeId, index);
        }, callback);
    }

    /**
     * The card that stands offset places from the knowledge point's card (0: its own, 1: the next, -1: the one
     * before) among the cards built last; null past either end.
     */
    @Override
    public ReviewModel findReview(String knowledgeId, int offset) {
        // Reads the field once so a replacement meanwhile can't mix two lists. Example: with cards
        // for k1, k2, k3, (k2, -1) gives k1's card, (k3, 1) is past the end and gives null, and an
        // unknown id gives null.
        List<ReviewModel> list = reviews;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).knowledge_id.equals(knowledgeId)) {
                int at = i + offset;
                return at >= 0 && at < list.size() ? list.get(at) : null;
            }
        }
        return null;
    }

    @Override
    public void fetchQuestion(String subjectId, String knowledgeId, String categoryId, ResultCallback<Question> callback) {
        run(() -> {
            Knowledge knowledge = KnowledgeStore.obtain(subjectId).findById(knowledgeId);
            return knowledge == null ? null : knowledge.findSpecialQuestion(categoryId);
        }, callback);
    }

    /** Takes the subject, with the user's progress in it, from the user's subjects. */
    @Override
    public void deleteSubject(String subjectId, ResultCallback<Boolean> callback) {
        runBoolean(() -> {
            DocumentStore store = user().getStore();
            // read throws DocumentNotFoundException when the subject is not in the user's store,
            // and the answer is false.
            store.database().delete(store.database().read(subjectId));
            return pushed(true);
        }, callback);
    }

    /** Takes a question (categoryId) of the knowledge point off the user's wrong questions. */
    @Override
    public void removeKnowledge(String subjectId, String knowledgeId, String categoryId, ResultCallback<Boolean> callback) {
        runBoolean(() -> pushed(user().deleteWrongQuestion(new WrongQuestion(subjectId, knowledgeId, categoryId))), callback);
    }

    /** The cards of all the subject's knowledge points, in its order; findReview looks among them afterwards. */
    @Override
    public void fetchAllReviews(String subjectId, ResultCallback<List<ReviewModel>> callback) {
        run(() -> {
            // Replaces the cards findReview searches; PagerHost relies on this to find its card.
            List<ReviewModel> list = reviews(subjectId, KnowledgeStore.obtain(subjectId).getKnowledgeSeeded());
            reviews = list;
            return list;
        }, callback);
    }

    @Override
    public void fetchKnowledgeRange(String subjectId, int fromIndex, int toIndex, ResultCallback<List<Knowledge>> callback) {
        run(() -> {
            List<Knowledge> all = KnowledgeStore.obtain(subjectId).getAllKnowledge();
            // Indexes are clamped: for 40 points, 38 to 50 gives points 38 and 39, and a reversed
            // or empty range gives an empty list. The sublist is copied into a new list.
            int from = Math.max(0, fromIndex);
            int to = Math.min(all.size(), toIndex);
            return from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>();
        }, callback);
    }

    @Override
    public void checkLearned(String subjectId, String knowledgeId, ResultCallback<Boolean> callback) {
        runBoolean(() -> user().getCompletedKnowledge(subjectId).containsKey(knowledgeId), callback);
    }

    @Override
    public void resetSubjectProgress(String subjectId, ResultCallback<Boolean> callback) {
        runBoolean(() -> {
            SubjectModel subject = user().getSubject(subjectId);
            // A subject missing from the user's store fails with false rather than being created.
            if (subject == null) {
                throw new IOException("the subject is not the user's");
            }
            // Progress lives on the subject document: an empty completed map and a count of 0
            // clear the learned points, and the four scores go back to -1.
            subject.completedKnowledgeList = new HashMap<>();
            subject.learnedKnowledgeNum = 0;
            subject.periodScore1 = subject.periodScore2 = subject.periodScore3 = subject.finalScore = -1;
            return pushed(user().updateSubject(subject));
        }, callback);
    }
}
