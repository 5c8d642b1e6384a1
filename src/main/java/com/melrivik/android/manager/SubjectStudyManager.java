/*
 * Works out which review a learner is due for in a subject, records review scores, and assembles
 * stage exams from completed knowledge items. Each public call does its work on an RxJava io
 * thread through Observable.create and reports through a ResultCallback. Review-stage and score
 * results arrive on the Android main thread, while exam results arrive on the io thread. Subject
 * data comes from UserDataStore, where a negative period or final score means that review is not
 * yet scored and -1 becomes -2 the first time the review is offered. Knowledge documents come from
 * a per-subject SyncStore.
 */
package com.melrivik.android.manager;

import com.cloudant.sync.documentstore.DocumentRevision;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.repository.KnowledgeRepository;
import com.melrivik.android.newpackge.codec.ConstantDecoder;
import com.melrivik.android.sync.SyncStore;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.VibrateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SubjectStudyManager implements KnowledgeRepository {
    @Override
    public void fetchReviewStage(String subjectType, ResultCallback<Integer> callback) {
        Observable.<Integer>create(emitter -> {
            computeReviewStage(subjectType, emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stage -> deliverInteger(callback, stage), throwable -> deliverError(callback, throwable));
    }

    /**
     * Compares the learned count with the store's document count and returns 0 below a quarter;
     * otherwise it returns the earliest review whose score is negative and whose quarter has been
     * reached. Example: 60 learned of 100 gives 0.6 and reachedStage 2. If periodScore1 is 85 and
     * periodScore2 is -1, periodScore2 becomes -2, is saved and pushed, and 2 is returned. When
     * every reached review already has a non-negative score, 0 is returned.
     */
    private static void computeReviewStage(String subjectType, ObservableEmitter emitter) throws Exception {
        SubjectModel subjectModel = UserDataStore.getInstance().getSubject(subjectType);
        Integer reviewStage = 0;
        if (subjectModel == null) {
            emitter.onNext(reviewStage);
            emitter.onComplete();
            return;
        }
        // Recomputed on each call from the completed list, with a null list counting as zero.
        if (subjectModel.completedKnowledgeList != null) {

            subjectModel.learnedKnowledgeNum = subjectModel.completedKnowledgeList.size();
        } else {

            subjectModel.learnedKnowledgeNum = 0;
        }
        SyncStore syncStore = new SyncStore(subjectType);
        int allKnowledgeNum = syncStore.getDocumentCount();
        // An empty store would make the ratio below a division by zero, so it is reported as an
        // error instead.
        if (allKnowledgeNum == 0) {
            emitter.onError(new Exception(VibrateUtils.xorDecode("")));
            return;
        }
        double percent = subjectModel.learnedKnowledgeNum * 1.0 / allKnowledgeNum;
        if (percent < 0.25) {
            emitter.onNext(reviewStage);
            emitter.onComplete();
            return;
        }
        // Number of completed quarters of the subject, from 1 to 4
        int reachedStage = (int) Math.floor(percent * 4);
        // Needs no reachedStage check, because percent is at least 0.25 here and the first quarter
        // is therefore reached.
        if (subjectModel.periodScore1 < 0) {
            if (subjectModel.periodScore1 == -1) {
                // Marks the review as offered and saves and pushes that once; on later calls a -2
                // score skips the save but still returns this stage.
                subjectModel.periodScore1 = -2;
                UserDataStore.getInstance().updateSubject(subjectModel);
                UserDataStore.getInstance().push();
            }
            emitter.onNext(1);
            emitter.onComplete();
            return;
        }
        if (subjectModel.periodScore2 < 0 && reachedStage >= 2) {
            if (subjectModel.periodScore2 == -1) {
                subjectModel.periodScore2 = -2;
                UserDataStore.getInstance().updateSubject(subjectModel);
                UserDataStore.getInstance().push();
            }
            emitter.onNext(2);
            emitter.onComplete();
            return;
        }
        if (subjectModel.periodScore3 < 0 && reachedStage >= 3) {
            if (subjectModel.periodScore3 == -1) {
                subjectModel.periodScore3 = -2;
                UserDataStore.getInstance().updateSubject(subjectModel);
                UserDataStore.getInstance().push();
            }
            emitter.onNext(3);
            emitter.onComplete();
            return;
        }
        // Equality holds only when percent is exactly 1.0, meaning every document in the store
        // counts as learned.
        if (subjectModel.finalScore < 0 && reachedStage == 4) {
            if (subjectModel.finalScore == -1) {
                subjectModel.finalScore = -2;
                UserDataStore.getInstance().updateSubject(subjectModel);
                UserDataStore.getInstance().push();
            }
            emitter.onNext(4);
            emitter.onComplete();
            return;
        }
        emitter.onNext(reviewStage);
        emitter.onComplete();
    }

    private static void deliverInteger(ResultCallback callback, Integer result) throws Exception {
        callback.onResult(result, null);
    }

    private static void deliverError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(0, (Exception) throwable);
    }

    @Override
    public void submitScore(String subjectType, int reviewType, double score, ResultCallback<Boolean> callback) {
        Observable.<Boolean>create(emitter -> {
            savePeriodScore(subjectType, reviewType, score, emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> deliverBoolean(callback, updated), throwable -> deliverBooleanError(callback, throwable));
    }

    private static void savePeriodScore(String subjectType, int reviewType, double score, ObservableEmitter emitter) throws Exception {
        SubjectModel subjectModel = UserDataStore.getInstance().getSubject(subjectType);
        if (subjectModel == null) {
            emitter.onError(new Exception(ConstantDecoder.decode("")));
            return;
        }
        switch (reviewType) {

            case 1:
                subjectModel.periodScore1 = score;
                break;

            case 2:
                subjectModel.periodScore2 = score;
                break;

            case 3:
                subjectModel.periodScore3 = score;
                break;

            case 4:
                subjectModel.finalScore = score;
                break;
        }
        emitter.onNext(UserDataStore.getInstance().updateSubject(subjectModel));
        emitter.onComplete();
    }

    private static void deliverBoolean(ResultCallback callback, Boolean result) throws Exception {
        if (callback != null) {
            callback.onResult(result, null);
        }
    }

    private static void deliverBooleanError(ResultCallback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.onResult(false, (Exception) throwable);
        }
    }

    @Override
    public void fetchStageExam(String subjectType, int stage, ResultCallback<Knowledge> callback) {
        Observable.<Knowledge>create(emitter -> {
            buildExam(subjectType, stage, emitter);
        }).subscribeOn(Schedulers.io())
                .subscribe(knowledge -> deliverKnowledge(callback, knowledge), throwable -> deliverKnowledgeError(callback, throwable));
    }

    /**
     * Returns a new Knowledge holding up to 11 questions of type 1 or 2 followed by up to 4
     * questions of other types. They are drawn from the subject's completed items at the requested
     * stage, taken in random order. A smaller pool yields fewer questions, and no matching items
     * yields an empty exam.
     */
    private static void buildExam(String subjectType, int stage, ObservableEmitter emitter) throws Exception {
        Knowledge knowledge = new Knowledge();
        // A fresh random id for each generated exam.
        knowledge._id = UUID.randomUUID().toString();
        Map<String, CompletedKnowledge> cmap = UserDataStore.getInstance().getCompletedKnowledge(subjectType);
        List<CompletedKnowledge> clist = new ArrayList<>();
        for (String id : cmap.keySet()) {
            CompletedKnowledge completedKnowledge = cmap.get(id);
            if (completedKnowledge != null && completedKnowledge.stage == stage) {
                clist.add(completedKnowledge);
            }
        }
        // Shuffling makes the positions assigned below, and so the final selection, differ from
        // call to call.
        Collections.shuffle(clist);
        DocumentRevision documentRevision;
        SyncStore syncStore = new SyncStore(subjectType);
        List<Question> tempSelectQuestionList = new ArrayList<>();
        List<Question> tempComplexQuestionList = new ArrayList<>();
        final int listLen = clist.size();
        for (int i = 1; i <= listLen; i++) {
            documentRevision = syncStore.getDocument(clist.get(i - 1).knowledgeId);
            // A missing document is skipped but still uses up a position, so i stays tied to the
            // shuffled order.
            if (documentRevision == null) continue;
            Knowledge memKnowledge;
            try {
                memKnowledge = Knowledge.parserFromDocument(documentRevision);
                Question tempQuestion;
                for (int j = 1, questionNum = memKnowledge.questions.size(); j <= questionNum; j++) {
                    tempQuestion = memKnowledge.questions.get(j - 1);
                    // question position * 1000 + knowledge position
                    tempQuestion.question_id = j * 1000 + i;
                    if (tempQuestion.type == 1 || tempQuestion.type == 2) {
                        tempSelectQuestionList.add(tempQuestion);
                    } else {
                        tempComplexQuestionList.add(tempQuestion);
                    }
                }
                // Stops scanning once at least 15 positions have been visited and both pools hold
                // enough questions; with fewer items, all of them are read.
                if (i >= 15) {
                    if (tempSelectQuestionList.size() >= 11) {
                        if (tempComplexQuestionList.size() >= 4) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Ascending ids put every item's first question (1001, 1002, ...) before any second
        // question, so the choice questions are spread across items first.
        Collections.sort(tempSelectQuestionList, (o1, o2) -> Integer.compare(o1.question_id, o2.question_id));
        // Descending ids favour later question positions and, within one position, later items:
        // 3002 comes before 3001, and both come before 2005.
        Collections.sort(tempComplexQuestionList, (o1, o2) -> Integer.compare(o2.question_id, o1.question_id));
        // Taking min(size, 11) keeps a smaller pool whole instead of failing in subList.
        knowledge.questions.addAll(tempSelectQuestionList.subList(0, Math.min(tempSelectQuestionList.size(), 11)));
        knowledge.questions.addAll(tempComplexQuestionList.subList(0, Math.min(tempComplexQuestionList.size(), 4)));
        emitter.onNext(knowledge);
        emitter.onComplete();
    }

    private static void deliverKnowledge(ResultCallback callback, Knowledge knowledge) throws Exception {
        callback.onResult(knowledge, null);
    }

    private static void deliverKnowledgeError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }
}
