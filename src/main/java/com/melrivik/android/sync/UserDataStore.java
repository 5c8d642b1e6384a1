/*
 * Keeps one signed-in user's learning data as documents in a per-user local document store set up
 * by SyncStore: profile, subjects with their completed knowledge, a recent-subject list, wrong
 * questions, notes, daily statistics and point ledger entries. Document kinds are told apart by a
 * numeric type field holding the *_TYPE constants, and lookups are selector maps: each condition
 * is a field mapped to an operator map, and the conditions are grouped in a list under one
 * combining key. Methods that query by several fields first make sure a matching JSON index
 * exists. Read-modify-write steps, such as merging a document or checking a points limit before
 * inserting, hold the instance monitor so they don't interleave on the same instance. getInstance
 * rebuilds the singleton whenever the signed-in user id changes. syncAll runs the one-time note
 * and wrong-question linking passes on an IO thread, records flags so they are skipped next time,
 * calls push, and reports to the callback on the main thread.
 */
package com.melrivik.android.sync;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.cloudant.sync.documentstore.AttachmentException;
import com.cloudant.sync.documentstore.ConflictException;
import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotDeletedException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.Index;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.query.QueryResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.couchdb.WrongQuestion;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.model.point.PointOperateType;
import com.melrivik.android.model.point.PointsModel;
import com.melrivik.android.model.review.NoteModel;
import com.melrivik.android.model.user.UserInfo;
import com.melrivik.android.utils.DateUtils;
import com.melrivik.android.utils.JsonUtils;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.utils.PointsAwarder;
import com.melrivik.android.utils.Preconditions;
import com.melrivik.android.utils.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Store for a single user: the id goes to SyncStore and is also kept here so getInstance can tell
 * when a different user has signed in.
 */
public class UserDataStore extends SyncStore {
    /**
     * Being true, it turns every AssertionError guard below into dead code, so those guards can't
     * throw.
     */
    private static final boolean ASSERTIONS_DISABLED = true;
    /**
     * The type constants are written into documents and used as equality operands in selectors.
     * UNSET, which is 0, is also the zero start and failure result for sums and counts.
     */
    public static final int DAILY_STATISTIC_TYPE = 2;
    public static final int NOTE_TYPE = 5;
    public static final int POINTS_TYPE = 1;
    public static final int SUBJECT_TYPE = 3;
    public static final int UNSET = 0;
    public static final int WRONG_QUESTION_TYPE = 4;
    /**
     * Shared singleton. getInstance replaces it on a user switch, and clearStore sets it to null
     * so the next getInstance builds a fresh store.
     */
    private static volatile UserDataStore instance = null;
    private static boolean initialized = false;

    /**
     * Compared with the current user id on every getInstance call.
     */
    private final String userId;

    private UserDataStore(String userId) {
        super(userId);
        this.userId = userId;
    }

    /**
     * Called only from getInstance, which already holds the class lock, so replacing the singleton
     * can't race with another getInstance.
     */
    private static synchronized void initInstance(String userId) {
        instance = new UserDataStore(userId);
    }

    /**
     * Requires a signed-in user, because the id must pass the not-null precondition. For example,
     * if the store belongs to user A and user B is now signed in, the A instance is dropped
     * without deleting its data and a B store is built. The same user gets the same instance back.
     */
    public static synchronized UserDataStore getInstance() {
        String userId = UserManager.getInstance().getUserId();
        Preconditions.checkNotNull(userId);
        if (instance == null) {
            initInstance(userId);
        }
        // initInstance has run at this point if instance was null, so instance is non-null here.
        if (!userId.equals(instance.userId)) {
            instance = null;
            initInstance(userId);
        }
        return instance;
    }

    /**
     * Reads the profile document at a fixed id and returns null when it is absent or the store
     * read fails.
     */
    public UserInfo getUserInfo() {
        return readDocument(StringDecoder.decode(""), UserInfo.class);
    }

    /**
     * Goes through upsertDocument, so fields already in the stored profile that the new object
     * lacks are kept.
     */
    public boolean saveUserInfo(UserInfo info) {
        return upsertDocument(StringDecoder.decode(""), info);
    }

    /**
     * Finds out whether any document has the literal value 5 under a fixed field, using a single
     * operator condition. A QueryException leaves missing true, so a failed query reports the
     * document as missing.
     */
    public boolean isMarkerDocumentMissing() {
        synchronized (this) {
            Query q = getStore().query();
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> opCode = new HashMap<>();
            opCode.put(StringDecoder.decode(""), 5);
            selector.put(SceneTimeLeft.xorDecode(""), opCode);
            boolean missing = true;
            try {
                QueryResult res = q.find(selector);
                if (res != null && res.size() > 0) {
                    missing = false;
                }
            } catch (QueryException e) {
                e.printStackTrace();
            }
            return missing;
        }
    }

    /**
     * Creates a new document with a store-generated id whose only field holds 5. A later
     * isMarkerDocumentMissing call matches it. Returns false on attachment, conflict or store
     * errors, which are only logged.
     */
    public boolean createMarkerDocument() {
        synchronized (this) {
            boolean result = false;
            DocumentRevision rev = new DocumentRevision();
            Map<String, Object> data = new HashMap<>();
            data.put(SceneTimeLeft.xorDecode(""), 5);
            rev.setBody(DocumentBodyFactory.create(data));
            try {
                getStore().database().create(rev);
                result = true;
            } catch (AttachmentException e) {
                e.printStackTrace();
            } catch (ConflictException e2) {
                e2.printStackTrace();
            } catch (DocumentStoreException e3) {
                e3.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Reads one field of a fixed-id document. A collection is copied into a fresh list so callers
     * can change it without touching the stored body. Any other value, a missing document or any
     * error gives an empty list.
     */
    public List<String> getRecentSubjectIds() {
        try {
            Object recentSubjects = getStore().database().read(StringDecoder.decode("")).getBody().asMap().get(SceneTimeLeft.xorDecode(""));
            return recentSubjects instanceof Collection ? new ArrayList((Collection) recentSubjects) : Collections.emptyList();
        } catch (DocumentNotFoundException e) {
            return Collections.emptyList();
        } catch (Exception e2) {
            e2.printStackTrace();
            return Collections.emptyList();
        }
    }

    public boolean addSubject(SubjectModel subject) {
        // The && stops early, so the recent list is left unchanged when the subject upsert fails.
        return upsertDocument(subject.subjectId, subject) && markSubjectRecent(subject.subjectId);
    }

    /**
     * Moves or adds subjectId at the front of the recent-subject list. For [b, a, c] and subject
     * a, the list becomes [b, c] after removal and [a, b, c] after insertion. For a new subject d
     * on [b, c] the result is [d, b, c]. When the list document doesn't exist, it is created with
     * type SUBJECT_TYPE and a one-element list.
     */
    public boolean markSubjectRecent(String subjectId) {
        boolean saved;
        synchronized (this) {
            try {
                DocumentRevision rev = getStore().database().read(SceneTimeLeft.xorDecode(""));
                Map<String, Object> data = rev.getBody().asMap();
                Object objectKnowledgeIds = data.get(StringDecoder.decode(""));
                // The field is absent from an existing document, so a one-element collection
                // holding subjectId is written.
                if (objectKnowledgeIds == null) {
                    data.put(SceneTimeLeft.xorDecode(""), Collections.singleton(subjectId));
                } else if (objectKnowledgeIds instanceof Collection) {
                    // move the subject to the front of the list
                    List<String> subjects = (List) objectKnowledgeIds;
                    // Removing first keeps each subject id once. The cast assumes the stored
                    // collection deserialized as a List.
                    subjects.remove(subjectId);
                    subjects.add(0, subjectId);
                    data.put(StringDecoder.decode(""), subjects);
                }
                // The edited map becomes the new body, and update writes it as the next revision
                // of the document just read. A concurrent change to that document surfaces as
                // ConflictException.
                rev.setBody(DocumentBodyFactory.create(data));
                getStore().database().update(rev);
                saved = true;
            } catch (DocumentNotFoundException e) {
                DocumentRevision rev2 = new DocumentRevision(SceneTimeLeft.xorDecode(""));
                List<String> subjects2 = new ArrayList<>();
                subjects2.add(subjectId);
                Map<String, Object> data2 = new HashMap<>();
                data2.put(StringDecoder.decode(""), SUBJECT_TYPE);
                data2.put(SceneTimeLeft.xorDecode(""), subjects2);
                rev2.setBody(DocumentBodyFactory.create(data2));
                try {
                    getStore().database().create(rev2);
                    saved = true;
                } catch (AttachmentException | ConflictException | DocumentStoreException e2) {
                    e.printStackTrace();
                    saved = false;
                }
            } catch (DocumentStoreException | AttachmentException | ConflictException e3) {
                e3.printStackTrace();
                return false;
            }
        }
        return saved;
    }

    /**
     * Returns null when no document has this subject id or the read fails.
     */
    public SubjectModel getSubject(String subjectId) {
        return readDocument(subjectId, SubjectModel.class);
    }

    /**
     * Merge-writes the subject under its own id. The extra lock here is reentrant with the one
     * upsertDocument already takes.
     */
    public boolean updateSubject(SubjectModel subject) {
        boolean updated;
        synchronized (this) {
            updated = upsertDocument(subject.subjectId, subject);
        }
        return updated;
    }

    /**
     * Returns the deserialized subject's completed map. It is empty when the subject document is
     * missing or has no completed entries. The map is built from the stored JSON, so editing it
     * doesn't change the store.
     */
    public Map<String, CompletedKnowledge> getCompletedKnowledge(String subjectId) {
        SubjectModel subject = readDocument(subjectId, SubjectModel.class);
        return (subject == null || subject.completedKnowledgeList == null) ? Collections.emptyMap() : subject.completedKnowledgeList;
    }

    /**
     * For example {k1: time 100, k2: time 300, k3: time 200} sorts to [k2, k3, k1]. Entries with
     * equal times keep no defined order relative to each other.
     */
    public List<String> getCompletedKnowledgeIdsByTime(String subjectId) {
        Map<String, CompletedKnowledge> idCompletedKnowledgeMap = getCompletedKnowledge(subjectId);
        List<String> idList = new ArrayList<>(idCompletedKnowledgeMap.keySet());
        // most recently completed first
        Collections.sort(idList, (o1, o2) -> {
            return Long.compare(idCompletedKnowledgeMap.get(o2).completedTime, idCompletedKnowledgeMap.get(o1).completedTime);
        });
        return idList;
    }

    /**
     * Gives 0 when the subject is missing, through the empty map from getCompletedKnowledge.
     */
    public int getCompletedKnowledgeCount(String subjectId) {
        return getCompletedKnowledge(subjectId).size();
    }

    /**
     * Merges new completed entries into an existing subject document. An entry with a key already
     * present replaces the old one. A missing subject gives false and no document is created. Any
     * other failure, including JSON errors, is logged and gives false.
     */
    public boolean addCompletedKnowledge(String subjectId, HashMap<String, CompletedKnowledge> completedKnowledgeList) {
        try {
            DocumentRevision rev = getStore().database().read(subjectId);

            SubjectModel subjectModel = JsonUtils.fromJson(rev.getBody().asBytes(), SubjectModel.class);
            if (subjectModel.completedKnowledgeList != null) {
                subjectModel.completedKnowledgeList.putAll(completedKnowledgeList);
            } else {
                // There were no entries before, so the caller's map becomes the subject's map
                // outright.
                subjectModel.completedKnowledgeList = completedKnowledgeList;
            }
            // Turns the whole model back into a plain map, which then replaces the body entirely.
            // upsertDocument, by contrast, merges onto the old body.
            Map<String, Object> data2 = new ObjectMapper().convertValue(subjectModel, new ValueMapTypeReference(this));

            rev.setBody(DocumentBodyFactory.create(data2));
            getStore().database().update(rev);
            return true;
        } catch (DocumentNotFoundException e) {
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Finds this subject's wrong questions with two conditions, wrong-question type and subject
     * id. Documents that fail to parse are skipped without logging. A query failure returns
     * whatever was collected, usually an empty list. The _id field is not filled in here.
     */
    public List<WrongQuestion> getSubjectWrongQuestions(String subjectId) {
        Query q = getStore().query();
        ensureWrongQuestionIndex(q);
        Map<String, Object> selector = new HashMap<>();
        Map<String, Object> type = new HashMap<>();
        Map<String, Object> coper = new HashMap<>();
        coper.put(StringDecoder.decode(""), WRONG_QUESTION_TYPE);
        type.put(SceneTimeLeft.xorDecode(""), coper);
        Map<String, Object> subj = new HashMap<>();
        Map<String, Object> sd = new HashMap<>();
        sd.put(StringDecoder.decode(""), subjectId);
        subj.put(SceneTimeLeft.xorDecode(""), sd);

        selector.put(StringDecoder.decode(""), Arrays.asList(type, subj));
        List<WrongQuestion> questions = new ArrayList<>();
        try {
            QueryResult cursor = q.find(selector);
            if (cursor != null) {
                for (DocumentRevision revision : cursor) {
                    if (revision != null) {
                        try {
                            questions.add(JsonUtils.fromJson(revision.getBody().asBytes(), WrongQuestion.class));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (QueryException e2) {
            e2.printStackTrace();
        }
        return questions;
    }

    public void addWrongQuestions(String subjectId, List<WrongQuestion> questions) {
        synchronized (this) {
            // Removes from the caller's list, which is changed in place and must allow removal,
            // every question equal by equals to one already stored for the subject. Only new
            // questions are then written.
            questions.removeAll(getSubjectWrongQuestions(subjectId));
            Iterator<WrongQuestion> it = questions.iterator();
            while (it.hasNext()) {
                WrongQuestion question = it.next();
                // The revision has no id, so the store generates one for each wrong question.
                DocumentRevision rev = new DocumentRevision();
                Map<String, Object> data = new ObjectMapper().convertValue(question, new ParamMapTypeReference(this));
                // One fixed key is taken out of the serialized map before it becomes the body.
                removeIdField(data);
                rev.setBody(DocumentBodyFactory.create(data));
                try {
                    // A failed create is logged and the loop carries on with the next question.
                    // The caller gets no result.
                    getStore().database().create(rev);
                } catch (AttachmentException | ConflictException | DocumentStoreException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every wrong-question document matching all four of type, subject id, knowledge id
     * and v2 question id. Returns true when the query ran, even if nothing matched, and also when
     * a document vanished before deletion. Conflict or store errors give false, and documents
     * deleted before the error stay deleted.
     */
    public boolean deleteWrongQuestion(WrongQuestion question) {
        synchronized (this) {
            boolean result = false;
            Query q = getStore().query();
            ensureWrongQuestionIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> type = new HashMap<>();
            Map<String, Object> coper = new HashMap<>();
            coper.put(StringDecoder.decode(""), WRONG_QUESTION_TYPE);
            type.put(SceneTimeLeft.xorDecode(""), coper);
            Map<String, Object> subj = new HashMap<>();
            Map<String, Object> sd = new HashMap<>();
            sd.put(StringDecoder.decode(""), question.subjectId);
            subj.put(SceneTimeLeft.xorDecode(""), sd);
            Map<String, Object> know = new HashMap<>();
            Map<String, Object> kd = new HashMap<>();
            kd.put(StringDecoder.decode(""), question.knowledgeId);
            know.put(SceneTimeLeft.xorDecode(""), kd);
            Map<String, Object> quest = new HashMap<>();
            Map<String, Object> qd = new HashMap<>();
            qd.put(StringDecoder.decode(""), question.questionIdV2);
            quest.put(SceneTimeLeft.xorDecode(""), qd);

            selector.put(StringDecoder.decode(""), Arrays.asList(type, subj, know, quest));
            try {
                QueryResult cursor = q.find(selector);
                if (cursor != null) {
                    for (DocumentRevision revision : cursor) {
                        if (revision != null) {
                            getStore().database().delete(revision);
                        }
                    }
                }
                result = true;
            } catch (DocumentNotFoundException e) {
                result = true;
            } catch (DocumentStoreException | ConflictException e2) {
                e2.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Builds the note id from subject, knowledge and question ids plus fixed separators and
     * suffix. The pieces and their order must stay in step with the question branch of saveNote,
     * or saved notes can't be read back.
     */
    public NoteModel getQuestionNote(String subjectId, String knowledgeId, String questionId) {
        return readDocument(subjectId + StringDecoder.decode("") + knowledgeId + SceneTimeLeft.xorDecode("") + questionId + StringDecoder.decode("") + SceneTimeLeft.xorDecode(""), NoteModel.class);
    }

    /**
     * Knowledge-level note id, which must match the branch of saveNote used when question_id_v2 is
     * empty.
     */
    public NoteModel getKnowledgeNote(String subjectId, String knowledgeId) {
        return readDocument(subjectId + StringDecoder.decode("") + knowledgeId + SceneTimeLeft.xorDecode("") + StringDecoder.decode(""), NoteModel.class);
    }

    /**
     * Chooses the document id by whether question_id_v2 is empty or null: empty gives the
     * knowledge-level id, otherwise the question-level id built from question_id_v2. The note is
     * then merge-written under that id.
     */
    public boolean saveNote(NoteModel note) {
        return upsertDocument(TextUtils.isEmpty(note.question_id_v2) ? note.subject_id + SceneTimeLeft.xorDecode("") + note.knowledge_id + StringDecoder.decode("") + SceneTimeLeft.xorDecode("") : note.subject_id + StringDecoder.decode("") + note.knowledge_id + SceneTimeLeft.xorDecode("") + note.question_id_v2 + StringDecoder.decode("") + SceneTimeLeft.xorDecode(""), note);
    }

    /**
     * The model is built only to get the id the constructor derives for the date. A stored
     * statistic is returned as it is. Otherwise the daily fields come back zeroed, and withTotal
     * fills the running total from getTotalLearnDurationBefore, which costs an extra query.
     */
    public DailyStatisticModel getDailyStatistic(long dateMillis, boolean withTotal) {
        DailyStatisticModel statistic = new DailyStatisticModel(dateMillis);
        DailyStatisticModel dbModel = readDocument(SceneTimeLeft.xorDecode("") + statistic.id, DailyStatisticModel.class);
        if (dbModel != null) {
            return dbModel;
        }
        // Zeroed on purpose so a day with no stored document reads as no activity.
        statistic.dailyLearnKnowledgeNum = UNSET;
        statistic.dailyLearnDuration = UNSET;
        statistic.dailyBestMatchScore = 0.0d;
        if (!withTotal) {
            return statistic;
        }
        statistic.totalLearnDuration = getTotalLearnDurationBefore(dateMillis);
        return statistic;
    }

    /**
     * Adds one learning session to the day that dateMillis falls on. For example, a stored day
     * with num 3, duration 600, best 0.7 and total 5000 updated with (2, 120, 0.9) becomes num 5,
     * duration 720, best 0.9, total 5120. With no document for the day and a prior total of 5000,
     * the call (2, 120, 0.5) creates num 2, duration 120, best 0.5, total 5120.
     */
    public boolean addDailyStatistic(long dateMillis, int dailyLearnKnowledgeNum, int dailyLearnDuration, double dailyBestMatchScore) {
        boolean saved;
        synchronized (this) {
            // Normalized to the day so every call on the same day reads and writes one document.
            long daily = DateUtils.toDay(dateMillis);
            String dailyId = SceneTimeLeft.xorDecode("") + daily;
            try {
                DocumentRevision rev = getStore().database().read(dailyId);
                Map<String, Object> data = rev.getBody().asMap();
                DailyStatisticModel model = JsonUtils.fromJson(rev.getBody().asBytes(), DailyStatisticModel.class);
                model.dailyLearnKnowledgeNum += dailyLearnKnowledgeNum;
                model.dailyLearnDuration += dailyLearnDuration;
                // The best score is kept as a maximum, not summed.
                if (dailyBestMatchScore > model.dailyBestMatchScore) {
                    model.dailyBestMatchScore = dailyBestMatchScore;
                }
                model.totalLearnDuration += dailyLearnDuration;
                // The new values are merged into the raw stored map, so stored keys the model
                // doesn't map are kept.
                data.putAll(new ObjectMapper().convertValue(model, new DailyStatisticMapTypeReference(this)));
                rev.setBody(DocumentBodyFactory.create(data));
                getStore().database().update(rev);
                saved = true;
            } catch (DocumentNotFoundException e) {
                // Built from the day value, not the raw millis, so it carries the same day as the
                // id.
                DailyStatisticModel statistic = new DailyStatisticModel(daily);
                statistic.dailyLearnKnowledgeNum += dailyLearnKnowledgeNum;
                statistic.dailyLearnDuration += dailyLearnDuration;
                statistic.dailyBestMatchScore = dailyBestMatchScore;
                // The new day's running total continues from the latest earlier statistic found by
                // query.
                statistic.totalLearnDuration = statistic.dailyLearnDuration + getTotalLearnDurationBefore(dateMillis);
                // Written with an explicit id, so if another writer created the day first, the
                // create fails and the method returns false.
                saved = insertDocument(dailyId, statistic);
            } catch (Exception e2) {
                e2.printStackTrace();
                saved = false;
            }
        }
        return saved;
    }

    /**
     * Takes the daily-statistic documents meeting the date condition against the day value, sorts
     * them descending and reads totalLearnDuration from the first. No match, a parse failure on
     * that single row, or a query error gives 0.
     */
    private int getTotalLearnDurationBefore(long dateMillis) {
        synchronized (this) {
            long ms = DateUtils.toDay(dateMillis);
            Query q = getStore().query();
            ensureDailyStatisticIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> type = new HashMap<>();
            Map<String, Object> coper = new HashMap<>();
            coper.put(SceneTimeLeft.xorDecode(""), DAILY_STATISTIC_TYPE);
            type.put(StringDecoder.decode(""), coper);
            Map<String, Object> date = new HashMap<>();
            Map<String, Object> dd = new HashMap<>();
            dd.put(SceneTimeLeft.xorDecode(""), ms);
            date.put(StringDecoder.decode(""), dd);

            selector.put(SceneTimeLeft.xorDecode(""), Arrays.asList(type, date));
            List<FieldSort> sorts = new ArrayList<>();
            sorts.add(new FieldSort(StringDecoder.decode(""), FieldSort.Direction.DESCENDING));
            try {
                // Skip 0 and limit 1 return just the top row of the descending sort. Null fields
                // means whole documents come back.
                QueryResult query = q.find(selector, 0, 1, null, sorts);
                if (query != null) {
                    for (DocumentRevision revision : query) {
                        if (revision != null) {
                            try {
                                return JsonUtils.fromJson(revision.getBody().asBytes(), DailyStatisticModel.class).totalLearnDuration;
                            } catch (Exception e) {
                            }
                        }
                    }
                    return UNSET;
                }
                return UNSET;
            } catch (QueryException e2) {
                e2.printStackTrace();
                return UNSET;
            }
        }
    }

    /**
     * Sums num over every points document. Unparsable rows add nothing. A query failure is logged
     * and reported as 0, the same as having no points.
     */
    public int getTotalPoints() {
        Query q = getStore().query();
        ensurePointsIndex(q);
        Map<String, Object> selector = new HashMap<>();
        Map<String, Object> type = new HashMap<>();
        // The type value goes straight under the field with no operator map, as a plain equality
        // condition.
        type.put(SceneTimeLeft.xorDecode(""), POINTS_TYPE);
        selector.put(StringDecoder.decode(""), type);
        int sum = UNSET;
        try {
            QueryResult query = q.find(selector);
            if (query == null) {
                return UNSET;
            }
            for (DocumentRevision revision : query) {
                if (revision != null) {
                    try {
                        sum += JsonUtils.fromJson(revision.getBody().asBytes(), PointsModel.class).num;
                    } catch (Exception e) {
                    }
                }
            }
            return sum;
        } catch (QueryException e2) {
            PerfLogger.getInstance().log(SceneTimeLeft.xorDecode(""));
            e2.printStackTrace();
            return UNSET;
        }
    }

    /**
     * Pages are 1-based with 30 rows each, in descending sort order. Page 1 skips 0 rows, and page
     * 3 skips 60 and returns rows 61 to 90. A page past the end gives an empty list, and a query
     * error gives whatever was read so far.
     */
    public List<PointsModel> getPointsPage(int page) {
        List<PointsModel> pointsList = new ArrayList<>();
        Query q = getStore().query();
        ensurePointsIndex(q);
        Map<String, Object> selector = new HashMap<>();
        Map<String, Object> type = new HashMap<>();
        type.put(SceneTimeLeft.xorDecode(""), POINTS_TYPE);
        selector.put(StringDecoder.decode(""), type);
        List<FieldSort> sorts = new ArrayList<>();
        sorts.add(new FieldSort(SceneTimeLeft.xorDecode(""), FieldSort.Direction.DESCENDING));
        try {
            // The casts to long make the skip arithmetic long rather than int.
            QueryResult query = q.find(selector, ((long) (page - 1)) * ((long) 30), 30, null, sorts);
            if (query == null) {
                return pointsList;
            }
            for (DocumentRevision revision : query) {
                if (revision != null) {
                    try {
                        pointsList.add(JsonUtils.fromJson(revision.getBody().asBytes(), PointsModel.class));
                    } catch (Exception e) {
                    }
                }
            }
            return pointsList;
        } catch (QueryException e2) {
            e2.printStackTrace();
            return pointsList;
        }
    }

    /**
     * Inserts the given points only when no points entry of type DAILY_FIRST_COMPLETED_KNOWLEDGE
     * dated today exists. The check uses that fixed operate type, not the fields of points.
     * Returns false when one already exists. A failed query falls through to the insert.
     */
    public boolean addPointsOncePerDay(PointsModel points) {
        synchronized (this) {
            Query q = getStore().query();
            ensurePointsIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> dataType = new HashMap<>();
            Map<String, Object> dtc = new HashMap<>();
            dtc.put(StringDecoder.decode(""), POINTS_TYPE);
            dataType.put(SceneTimeLeft.xorDecode(""), dtc);
            Map<String, Object> cashType = new HashMap<>();
            Map<String, Object> ctc = new HashMap<>();
            ctc.put(StringDecoder.decode(""), PointOperateType.DAILY_FIRST_COMPLETED_KNOWLEDGE);
            cashType.put(SceneTimeLeft.xorDecode(""), ctc);
            Map<String, Object> date = new HashMap<>();
            Map<String, Object> dd = new HashMap<>();
            dd.put(StringDecoder.decode(""), DateUtils.today());
            date.put(SceneTimeLeft.xorDecode(""), dd);

            selector.put(StringDecoder.decode(""), Arrays.asList(dataType, cashType, date));
            try {
                QueryResult query = q.find(selector);
                if (query != null && query.size() > 0) {
                    return false;
                }
            } catch (QueryException e) {
                e.printStackTrace();
            }
            return insertPoints(points);
        }
    }

    /**
     * Caps today's COMPLETED_KNOWLEDGE points at 1200. With 1150 already earned, adding 50 gives
     * exactly 1200 and is inserted, while adding 60 gives 1210 and returns false. A failed query
     * leaves the sum at 0, so any award of at most 1200 goes in.
     */
    public boolean addLimitedPoints(PointsModel points) {
        synchronized (this) {
            Query q = getStore().query();
            ensurePointsIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> dataType = new HashMap<>();
            Map<String, Object> dtc = new HashMap<>();
            dtc.put(StringDecoder.decode(""), POINTS_TYPE);
            dataType.put(SceneTimeLeft.xorDecode(""), dtc);
            Map<String, Object> to = new HashMap<>();
            Map<String, Object> td = new HashMap<>();
            td.put(StringDecoder.decode(""), PointOperateType.COMPLETED_KNOWLEDGE);
            to.put(SceneTimeLeft.xorDecode(""), td);
            Map<String, Object> date = new HashMap<>();
            Map<String, Object> dd = new HashMap<>();
            dd.put(StringDecoder.decode(""), DateUtils.today());
            date.put(SceneTimeLeft.xorDecode(""), dd);

            selector.put(StringDecoder.decode(""), Arrays.asList(dataType, to, date));
            int sum = UNSET;
            try {
                QueryResult query = q.find(selector);
                if (query == null) {
                    sum = UNSET;
                } else {
                    for (DocumentRevision revision : query) {
                        if (revision != null) {
                            try {
                                sum += JsonUtils.fromJson(revision.getBody().asBytes(), PointsModel.class).num;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } catch (QueryException e2) {
                e2.printStackTrace();
            }
            return sum + points.num > 1200 ? false : insertPoints(points);
        }
    }

    /**
     * Same 1200 daily cap as addLimitedPoints, but counted over today's QA_WINNER entries. A
     * failed find leaves query null, so the sum is 0.
     */
    public boolean addLimitedExtraPoints(PointsModel points) {
        synchronized (this) {
            Query q = getStore().query();
            ensurePointsIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> dataType = new HashMap<>();
            Map<String, Object> dtc = new HashMap<>();
            dtc.put(StringDecoder.decode(""), POINTS_TYPE);
            dataType.put(SceneTimeLeft.xorDecode(""), dtc);
            Map<String, Object> toType = new HashMap<>();
            Map<String, Object> ttc = new HashMap<>();
            ttc.put(StringDecoder.decode(""), PointOperateType.QA_WINNER);
            toType.put(SceneTimeLeft.xorDecode(""), ttc);
            Map<String, Object> date = new HashMap<>();
            Map<String, Object> dd = new HashMap<>();
            dd.put(StringDecoder.decode(""), DateUtils.today());
            date.put(SceneTimeLeft.xorDecode(""), dd);

            selector.put(StringDecoder.decode(""), Arrays.asList(dataType, toType, date));
            int sum = UNSET;
            QueryResult query = null;
            try {
                query = q.find(selector);
            } catch (QueryException e) {
                e.printStackTrace();
            }
            if (query == null) {
                sum = UNSET;
            } else {
                Iterator<DocumentRevision> it = query.iterator();
                while (it.hasNext()) {
                    DocumentRevision revision = it.next();
                    if (revision != null) {
                        try {
                            sum += JsonUtils.fromJson(revision.getBody().asBytes(), PointsModel.class).num;
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return sum + points.num > 1200 ? false : insertPoints(points);
        }
    }

    /**
     * Awards SUBJECT_SCORES_QUALIFIED points once for each pair of key and stage, with no date
     * condition. A second call with the same pair returns false. A failed query falls through to
     * the insert.
     */
    public boolean addPointsOnceForKey(String keyId, int stage, PointsModel points) {
        synchronized (this) {
            Query q = getStore().query();
            ensurePointsIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> dataType = new HashMap<>();
            Map<String, Object> dtc = new HashMap<>();
            dtc.put(SceneTimeLeft.xorDecode(""), POINTS_TYPE);
            dataType.put(StringDecoder.decode(""), dtc);
            Map<String, Object> type = new HashMap<>();
            Map<String, Object> tc = new HashMap<>();
            tc.put(SceneTimeLeft.xorDecode(""), PointOperateType.SUBJECT_SCORES_QUALIFIED);
            type.put(StringDecoder.decode(""), tc);
            Map<String, Object> subjectId = new HashMap<>();
            Map<String, Object> sd = new HashMap<>();
            sd.put(SceneTimeLeft.xorDecode(""), keyId);
            subjectId.put(StringDecoder.decode(""), sd);
            Map<String, Object> stageMap = new HashMap<>();
            Map<String, Object> sc = new HashMap<>();
            sc.put(SceneTimeLeft.xorDecode(""), stage);
            stageMap.put(StringDecoder.decode(""), sc);

            selector.put(SceneTimeLeft.xorDecode(""), Arrays.asList(dataType, type, subjectId, stageMap));
            try {
                QueryResult query = q.find(selector);
                if (query != null && query.size() > 0) {
                    return false;
                }
            } catch (QueryException e) {
                e.printStackTrace();
            }
            return insertPoints(points);
        }
    }


    /**
     * Awards COMPLETED_SUBJECT points once per pointsKey ever, since there is no date condition.
     * The monitor keeps the check and the insert together against other calls on this instance.
     */
    public boolean addPointsOnceForId(String pointsKey, PointsModel points) {
        synchronized (this) {
            Query q = getStore().query();
            ensurePointsIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> dataType = new HashMap<>();
            Map<String, Object> dtc = new HashMap<>();
            dtc.put(StringDecoder.decode(""), POINTS_TYPE);
            dataType.put(SceneTimeLeft.xorDecode(""), dtc);
            Map<String, Object> toType = new HashMap<>();
            Map<String, Object> kid = new HashMap<>();
            kid.put(StringDecoder.decode(""), pointsKey);
            toType.put(SceneTimeLeft.xorDecode(""), kid);
            Map<String, Object> type = new HashMap<>();
            Map<String, Object> tc = new HashMap<>();
            tc.put(StringDecoder.decode(""), PointOperateType.COMPLETED_SUBJECT);
            type.put(SceneTimeLeft.xorDecode(""), tc);

            selector.put(StringDecoder.decode(""), Arrays.asList(dataType, type, toType));
            try {
                QueryResult query = q.find(selector);
                if (query != null && query.size() > 0) {
                    return false;
                }
            } catch (QueryException e) {
                e.printStackTrace();
            }
            return insertPoints(points);
        }
    }

    /**
     * Clamps today's PULL_NEW_USER awards to PointsAwarder.MAX_POINTS and returns the amount
     * actually inserted, or 0. For example, if 30 points are left under the cap and points.num is
     * 50, points.num is rewritten to 30 and 30 is returned. If nothing is left, nothing is
     * inserted. The caller's object is changed either way.
     */
    public int addPointsWithinTotalLimit(PointsModel points) {
        synchronized (this) {
            Query q = getStore().query();
            ensurePointsIndex(q);
            Map<String, Object> selector = new HashMap<>();
            Map<String, Object> dataType = new HashMap<>();
            Map<String, Object> dtc = new HashMap<>();
            dtc.put(StringDecoder.decode(""), POINTS_TYPE);
            dataType.put(SceneTimeLeft.xorDecode(""), dtc);
            Map<String, Object> toType = new HashMap<>();
            Map<String, Object> ttc = new HashMap<>();
            ttc.put(StringDecoder.decode(""), PointOperateType.PULL_NEW_USER);
            toType.put(SceneTimeLeft.xorDecode(""), ttc);
            Map<String, Object> date = new HashMap<>();
            Map<String, Object> dd = new HashMap<>();
            dd.put(StringDecoder.decode(""), DateUtils.today());
            date.put(SceneTimeLeft.xorDecode(""), dd);

            selector.put(StringDecoder.decode(""), Arrays.asList(dataType, toType, date));
            int sum = UNSET;
            try {
                QueryResult query = q.find(selector);
                if (query == null) {
                    sum = UNSET;
                } else {
                    for (DocumentRevision revision : query) {
                        if (revision != null) {
                            try {
                                sum += JsonUtils.fromJson(revision.getBody().asBytes(), PointsModel.class).num;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } catch (QueryException e2) {
                e2.printStackTrace();
            }
            int leftPoint = PointsAwarder.MAX_POINTS - sum;
            points.num = Math.min(points.num, leftPoint);
            if (points.num <= 0) {
                return UNSET;
            }
            return insertPoints(points) ? points.num : UNSET;
        }
    }

    /**
     * Appends one ledger entry under a store-generated id, so repeated inserts of equal points
     * make separate documents. Returns false on any create error, which is logged.
     */
    private boolean insertPoints(PointsModel points) {
        synchronized (this) {
            boolean result = false;
            DocumentRevision rev = new DocumentRevision();
            Map<String, Object> data = new ObjectMapper().convertValue(points, new MapTypeReference(this));
            rev.setBody(DocumentBodyFactory.create(data));
            try {
                getStore().database().create(rev);
                result = true;
            } catch (AttachmentException e) {
                e.printStackTrace();
            } catch (ConflictException e2) {
                e2.printStackTrace();
            } catch (DocumentStoreException e3) {
                e3.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Shared read path. A missing document gives null quietly, and a store error is logged and
     * also gives null, so callers can't tell the two apart.
     */
    private <T> T readDocument(String id, Class<T> clazz) {
        try {
            return JsonUtils.fromJson(getStore().database().read(id).getBody().asBytes(), clazz);
        } catch (DocumentNotFoundException e) {
            return null;
        } catch (DocumentStoreException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Removes one fixed key from a body map before it is stored.
     */
    private void removeIdField(Map<String, Object> data) {
        data.remove(SceneTimeLeft.xorDecode(""));
    }

    /**
     * Creates a document with an explicit id. If that id already exists, the create fails and the
     * method returns false instead of overwriting.
     */
    private boolean insertDocument(String id, Object val) {
        DocumentRevision rev = new DocumentRevision(id);
        Map<String, Object> data = new ObjectMapper().convertValue(val, new DocumentMapTypeReference(this));
        removeIdField(data);
        rev.setBody(DocumentBodyFactory.create(data));
        try {
            getStore().database().create(rev);
            return true;
        } catch (AttachmentException | ConflictException | DocumentStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Merge-write: the object's fields overwrite the stored ones and stored-only fields survive.
     * For example, old {a:1, b:2} with new {b:3, c:4} becomes {a:1, b:3, c:4}. A missing document
     * is created through insertDocument. Other errors are logged and give false. The synchronized
     * modifier keeps two upserts on this instance from both updating the same read revision.
     */
    private synchronized boolean upsertDocument(String id, Object obj) {
        boolean saved;
        Map<String, Object> newData = new ObjectMapper().convertValue(obj, new DataMapTypeReference(this));
        try {
            DocumentRevision rev = getStore().database().read(id);
            Map<String, Object> oldData = rev.getBody().asMap();
            oldData.putAll(newData);
            removeIdField(oldData);
            rev.setBody(DocumentBodyFactory.create(oldData));
            getStore().database().update(rev);
            saved = true;
        } catch (DocumentNotFoundException e) {
            saved = insertDocument(id, obj);
        } catch (Exception e2) {
            PerfLogger.getInstance().log(SceneTimeLeft.xorDecode(""));
            e2.printStackTrace();
            saved = false;
        }
        return saved;
    }

    /**
     * Stops replications before deleting the local store, then drops the singleton so the next
     * getInstance builds a new store.
     */
    public void clearStore() {
        stopReplications();
        if (getStore() != null) {
            try {
                getStore().delete();
            } catch (DocumentStoreNotDeletedException e) {
                e.printStackTrace();
            }
        }
        instance = null;
    }

    // Creates the index, or recreates it when an index of the same name has other fields.
    private void ensurePointsIndex(Query q) {
        // Eight fields make up the points index that the points selectors query against.
        List<FieldSort> sortList = Arrays.asList(new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")));
        boolean needCreate = false;
        try {
            // Any QueryException while listing, deleting or creating is swallowed, and the index
            // stays in whatever state it reached.
            List<Index> indexList = q.listIndexes();
            String indexName = StringDecoder.decode("");
            Index index = new Index(sortList, indexName);
            boolean foundIndex = false;
            Iterator it = indexList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Index item = (Index) it.next();
                if (indexName.equals(item.indexName)) {
                    foundIndex = true;
                    // An existing index equal to the wanted definition is left alone, so repeated
                    // calls cost only the listing.
                    if (index.equals(item)) {
                        break;
                    }
                    q.deleteIndex(indexName);
                    needCreate = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!foundIndex) {
                needCreate = true;
            }
            if (needCreate) {
                q.createJsonIndex(sortList, indexName);
            }
        } catch (QueryException e) {
        }
    }

    /**
     * Same find, compare and recreate steps as ensurePointsIndex, over four fields, for the
     * daily-statistic query.
     */
    private void ensureDailyStatisticIndex(Query q) {
        List<FieldSort> sortList = Arrays.asList(new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")));
        boolean needCreate = false;
        try {
            List<Index> indexList = q.listIndexes();
            String indexName = SceneTimeLeft.xorDecode("");
            Index index = new Index(sortList, indexName);
            boolean foundIndex = false;
            Iterator it = indexList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Index item = (Index) it.next();
                if (indexName.equals(item.indexName)) {
                    foundIndex = true;
                    if (index.equals(item)) {
                        break;
                    }
                    q.deleteIndex(indexName);
                    needCreate = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!foundIndex) {
                needCreate = true;
            }
            if (needCreate) {
                q.createJsonIndex(sortList, indexName);
            }
        } catch (QueryException e) {
        }
    }

    /**
     * Same steps over six fields, for the subject and deletion wrong-question queries.
     */
    private void ensureWrongQuestionIndex(Query q) {
        List<FieldSort> sortList = Arrays.asList(new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")), new FieldSort(SceneTimeLeft.xorDecode("")), new FieldSort(StringDecoder.decode("")));
        boolean needCreate = false;
        try {
            List<Index> indexList = q.listIndexes();
            String indexName = SceneTimeLeft.xorDecode("");
            Index index = new Index(sortList, indexName);
            boolean foundIndex = false;
            Iterator it = indexList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Index item = (Index) it.next();
                if (indexName.equals(item.indexName)) {
                    foundIndex = true;
                    if (index.equals(item)) {
                        break;
                    }
                    q.deleteIndex(indexName);
                    needCreate = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!foundIndex) {
                needCreate = true;
            }
            if (needCreate) {
                q.createJsonIndex(sortList, indexName);
            }
        } catch (QueryException e) {
        }
    }

    /**
     * Scans every document in the store and keeps those whose id ends in a fixed suffix. _id is
     * set from the revision id because the body is not relied on for it. Unparsable notes are
     * skipped without logging.
     */
    private List<NoteModel> getAllNotes() {
        List<NoteModel> result = new ArrayList<>();
        for (DocumentRevision revision : getAllDocuments()) {
            if (!TextUtils.isEmpty(revision.getId()) && revision.getId().endsWith(SceneTimeLeft.xorDecode(""))) {
                try {
                    NoteModel noteModel = JsonUtils.fromJson(revision.getBody().asBytes(), NoteModel.class);
                    noteModel._id = revision.getId();
                    result.add(noteModel);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Drops notes with a negative question_id, since the linking pass matches on it. An empty scan
     * returns an immutable empty list.
     */
    private List<NoteModel> getValidNotes() {
        List<NoteModel> notes = getAllNotes();
        if (notes.isEmpty()) {
            return Collections.emptyList();
        }
        List<NoteModel> result = new ArrayList<>();
        for (NoteModel model : notes) {
            if (model.question_id < 0) {
                continue;
            }
            result.add(model);
        }
        return result;
    }

    /**
     * Fills in question_id_v2 on notes by matching them to seeded questions. Notes are grouped by
     * subject, and each group is indexed by a key formatted from knowledge_id and question_id.
     * Each eligible question's key from origin_knowledge_id and question_id is then looked up. A
     * match only happens when the two format calls give the same string. Two notes with the same
     * key leave only the later one in the index.
     */
    public synchronized void linkNotesToQuestions() {
        HashMap<String, List<NoteModel>> subjectMap = new HashMap<>();
        for (NoteModel model : getValidNotes()) {
            if (!subjectMap.containsKey(model.subject_id)) {
                subjectMap.put(model.subject_id, new ArrayList<>());
            }
            List<NoteModel> notes = subjectMap.get(model.subject_id);
            // Never throws, because ASSERTIONS_DISABLED is true, and the list was put in just
            // above anyway.
            if (!ASSERTIONS_DISABLED && notes == null) {
                throw new AssertionError();
            }
            notes.add(model);
        }
        Iterator<Map.Entry<String, List<NoteModel>>> it = subjectMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<NoteModel>> entry = it.next();
            List<Knowledge> knowledges = KnowledgeStore.obtain(entry.getKey()).getKnowledgeSeeded();
            // Subjects with no seeded knowledge are skipped, and their notes stay unlinked.
            if (!knowledges.isEmpty()) {
                HashMap<String, NoteModel> originIdMap = new HashMap<>();
                for (NoteModel note : entry.getValue()) {
                    originIdMap.put(String.format(SceneTimeLeft.xorDecode(""), new Object[]{note.knowledge_id, Integer.valueOf(note.question_id)}), note);
                }
                for (Knowledge knowledge : knowledges) {
                    for (Question question : knowledge.questions) {
                        // Questions without an origin knowledge id, with a negative question id or
                        // without an _id can't be matched or given a v2 id.
                        if (!TextUtils.isEmpty(question.origin_knowledge_id) && question.question_id >= 0
                                && !TextUtils.isEmpty(question._id)) {
                            String key = String.format(StringDecoder.decode(""), new Object[]{question.origin_knowledge_id, Integer.valueOf(question.question_id)});
                            if (originIdMap.containsKey(key)) {
                                NoteModel note = originIdMap.get(key);
                                if (!ASSERTIONS_DISABLED && note == null) {
                                    throw new AssertionError();
                                }
                                note.question_id_v2 = question._id;
                                // question_id_v2 is now set, so saveNote writes under the
                                // question-level id built from it. The document the note was read
                                // from is left in place.
                                saveNote(note);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists all wrong-question documents without first ensuring an index. _id is taken from the
     * revision id so the caller can write back to the same document. With unlinkedOnly true, only
     * entries with an empty questionIdV2 are kept.
     */
    private List<WrongQuestion> getWrongQuestions(boolean unlinkedOnly) {
        Query q = getStore().query();
        Map<String, Object> selector = new HashMap<>();
        Map<String, Object> coper = new HashMap<>();
        coper.put(StringDecoder.decode(""), WRONG_QUESTION_TYPE);
        selector.put(SceneTimeLeft.xorDecode(""), coper);
        List<WrongQuestion> result = new ArrayList<>();
        try {
            QueryResult cursor = q.find(selector);
            if (cursor != null) {
                for (DocumentRevision revision: cursor) {
                    if (revision == null) {
                        continue;
                    }
                    try {
                        WrongQuestion wrongQuestion = JsonUtils.fromJson(revision.getBody().asBytes(), WrongQuestion.class);
                        wrongQuestion._id = revision.getId();
                        if (!unlinkedOnly || TextUtils.isEmpty(wrongQuestion.questionIdV2)) {
                            result.add(wrongQuestion);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (QueryException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * Links wrong questions that have no questionIdV2 yet, using the same key matching as
     * linkNotesToQuestions but from knowledgeId and questionId. Entries with an empty subjectId
     * are skipped. Each match is upserted under its own document id, so it is updated in place.
     */
    public synchronized void linkWrongQuestions() {
        List<WrongQuestion> wrongQuestions = getWrongQuestions(true);
        if (wrongQuestions.isEmpty()) {
            return;
        }
        HashMap<String, List<WrongQuestion>> subjectMap = new HashMap<>();
        for (WrongQuestion model : wrongQuestions) {
            if (!TextUtils.isEmpty(model.subjectId)) {
                if (!subjectMap.containsKey(model.subjectId)) {
                    subjectMap.put(model.subjectId, new ArrayList<>());
                }
                List<WrongQuestion> questions = subjectMap.get(model.subjectId);
                if (!ASSERTIONS_DISABLED && questions == null) {
                    throw new AssertionError();
                } else {
                    questions.add(model);
                }
            }
        }
        Iterator<Map.Entry<String, List<WrongQuestion>>> it = subjectMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<WrongQuestion>> entry = it.next();
            List<Knowledge> knowledges = KnowledgeStore.obtain(entry.getKey()).getKnowledgeSeeded();
            if (!knowledges.isEmpty()) {
                HashMap<String, WrongQuestion> originIdMap = new HashMap<>();
                for (WrongQuestion wrong: entry.getValue()) {
                    originIdMap.put(String.format(SceneTimeLeft.xorDecode(""), new Object[]{wrong.knowledgeId, Integer.valueOf(wrong.questionId)}), wrong);
                }
                for (Knowledge knowledge : knowledges) {
                    for (Question question : knowledge.questions) {
                        if (!TextUtils.isEmpty(question.origin_knowledge_id) && question.question_id >= 0
                                && !TextUtils.isEmpty(question._id)) {
                            String key = String.format(StringDecoder.decode(""), new Object[]{question.origin_knowledge_id, Integer.valueOf(question.question_id)});
                            if (originIdMap.containsKey(key)) {
                                WrongQuestion wrongQuestion = originIdMap.get(key);
                                if (!ASSERTIONS_DISABLED && wrongQuestion == null) {
                                    throw new AssertionError();
                                }
                                wrongQuestion.questionIdV2 = question._id;
                                // Upserting under the stored _id merges the new questionIdV2 into
                                // the existing document.
                                upsertDocument(wrongQuestion._id, wrongQuestion);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs doSync off the main thread and delivers the outcome on the main thread. Success calls
     * the callback with true and no error, and any exception from doSync calls it with false and
     * the wrapped error.
     */
    public void syncAll(final ResultCallback<Boolean> callback) {
        Observable.<Boolean>create((e1)->{doSync(e1);})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o->reportSuccess(callback, o), (e)->reportError(callback, e));
    }

    /**
     * A user whose two flags are both set skips linking and push, and only logs and reports true.
     * Otherwise notes are linked, then wrong questions, each followed by adding its flag to the
     * set. The flags are saved only after both passes, so an exception in either pass leaves them
     * unsaved and the passes run again next time. Every getInstance call here needs a signed-in
     * user.
     */
    private static void doSync(ObservableEmitter emitter) throws Exception {
        ArraySet<String> flags = UserManager.getInstance().getFlags();
        if (flags.contains(SceneTimeLeft.xorDecode("")) && flags.contains(StringDecoder.decode(""))) {
            PerfLogger.getInstance().log(SceneTimeLeft.xorDecode(""));
            emitter.onNext(Boolean.valueOf(true));
            emitter.onComplete();
            return;
        }
        UserDataStore.getInstance().linkNotesToQuestions();
        flags.add(StringDecoder.decode(""));
        UserDataStore.getInstance().linkWrongQuestions();
        flags.add(SceneTimeLeft.xorDecode(""));
        UserManager.getInstance().saveFlags();
        // push is reached only after the linking results have been written locally.
        UserDataStore.getInstance().push();
        PerfLogger.getInstance().log(StringDecoder.decode(""));
        emitter.onNext(Boolean.valueOf(true));
        emitter.onComplete();
    }

    /**
     * Wraps the throwable so the callback always gets an Exception.
     */
    private static void reportError(ResultCallback<Boolean> callback, Throwable e) throws Exception {
        callback.onResult(false, new Exception(e));
    }

    /**
     * The emitted value is ignored, and success is reported as true.
     */
    private static void reportSuccess(ResultCallback<Boolean> callback, Boolean res) throws Exception {
        callback.onResult(true, null);
    }
}
