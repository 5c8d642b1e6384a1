package com.melrivik.android.manager.service.repository;

import android.util.Pair;

import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.couchdb.WrongQuestion;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.review.NoteModel;
import com.melrivik.android.model.review.ReviewModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习服务
 */
public interface StudyRepository {

    /**
     * 加载所有科目
     *
     * @param noCache 不使用缓存
     * @param callback 回调
     */
    void loadSubjects(boolean noCache, LoadCallback<List<SubjectModel>> callback);

    void loadOwnedSubjects(boolean noCache, LoadCallback<List<SubjectModel>> callback);

    /**
     * 获取考纲内容
     *
     * @param subjectId 考纲ID
     * @param knowledgeId 知识点ID
     * @param callback 回调
     */
    void fetchKnowledge(String subjectId, String knowledgeId,
                        ResultCallback<Knowledge> callback);

    void saveSubject(final SubjectModel subject, ResultCallback<Boolean> callback);

    void exportSubject(SubjectModel subjectModel, ResultCallback<File> callback);

    void importSubject(InputStream inputStream, boolean overwrite, ResultCallback<SubjectModel> callback);

    /**
     * 获取所有学习笔记
     *
     * @param subjectId 学习考纲ID
     * @param showKnowledge 是否显示标题
     * @param callback 回调
     */
    void fetchReviews(String subjectId, boolean showKnowledge,
                      ResultCallback<List<ReviewModel>> callback);

    void fetchSubjectInfo(String subjectId, ResultCallback<SubjectModel> callback);

    /**
     * 添加或移除笔记收藏
     * @param subjectId 考纲ID
     * @param knowledgeId 知识点ID
     * @param callback 回调
     */
    void markKnowledge(String subjectId, String knowledgeId,
                       ResultCallback<Boolean> callback);

    /**
     * 获取考纲
     *
     * @param subjectId 考纲ID
     * @param callback 回调
     */
    void fetchSubject(String subjectId, ResultCallback<SubjectModel> callback);

    void reloadSubject(String subjectId, ResultCallback<SubjectModel> callback);

    /**
     * 更新考纲
     *
     * @param subject 考纲
     * @param callback 回调
     */
    void updateSubject(SubjectModel subject, ResultCallback<Boolean> callback);

    /**
     * 获取已学习知识点及问题
     *
     * @param subjectId 考纲ID
     * @param knowledgeIds 知识点列表
     * @param callback 回调
     */
    void loadQuestions(String subjectId, List<Knowledge> knowledgeIds,
                       ResultCallback<Pair<List<Knowledge>, List<Question>>> callback);

    /**
     * 根据笔记ID列表获取笔记
     *
     * @param subjectId 考纲ID
     * @param reviewIds 笔记ID
     * @param callback 回调
     */
    void fetchReviewsByIds(String subjectId, List<String> reviewIds,
                           ResultCallback<List<ReviewModel>> callback);

    /**
     * 获取知识点列表
     *
     * @param subjectId 考纲ID
     * @param knowledgeIds 知识点ID列表
     * @param callback 回调
     */
    void fetchKnowledgeByIds(String subjectId, ArrayList<String> knowledgeIds,
                             ResultCallback<List<Knowledge>> callback);

    /**
     * 同步考纲
     *
     * @param subjectId 考纲ID
     * @param callback 回调
     */
    void syncSubject(String subjectId, ResultCallback<Boolean> callback);

    /**
     * 检查考纲
     *
     * @param subjectId 考纲ID
     * @param callback 回调
     */
    void checkSubject(String subjectId, LoadCallback<Boolean> callback);

    /**
     * 同步考纲学习进度
     *
     * @param subjectId 考纲ID
     * @param courses 已修知识点
     * @param wrongQuestions 错题记录
     * @param callback 回调
     */
    void syncProgress(String subjectId, HashMap<String, CompletedKnowledge> courses,
                      List<WrongQuestion> wrongQuestions, ResultCallback<Boolean> callback);

    /**
     * 获取知识点进度计数
     *
     * @param subjectId 考纲id
     * @param callback 回调
     */
    void fetchProgressCount(String subjectId, ResultCallback<Pair<Integer, Integer>> callback);


    /**
     * 获取笔记
     *
     * @param subjectId 考纲ID
     * @param categoryId 知识点目录ID
     * @param knowledgeId 知识点ID
     * @param callback 回调
     */
    void fetchNote(String subjectId, String categoryId, String knowledgeId,
                   ResultCallback<NoteModel> callback);


    /**
     * 保存笔记
     *
     * @param newNote 笔记
     * @param callback 回调
     */
    void saveNote(NoteModel newNote, ResultCallback<Boolean> callback);

    void saveReview(ReviewModel review, int index, boolean enabled, ResultCallback<ReviewModel> callback);

    /**
     * 获取笔记
     *
     * @param subjectId 考纲ID
     * @param knowledgeId 知识点ID
     * @param index 索引
     * @param callback 回调
     */
    void fetchReview(String subjectId, String knowledgeId, int index,
                     ResultCallback<ReviewModel> callback);

    ReviewModel findReview(String content, int typeIndex);

    /**
     * 获取正确答案
     *
     * @param subjectId 考纲ID
     * @param knowledgeId 知识点ID
     * @param categoryId 考点ID
     * @param callback 回调
     */
    void fetchQuestion(String subjectId, String knowledgeId, String categoryId,
                       ResultCallback<Question> callback);

    /**
     * 删除考纲
     *
     * @param subjectId 考纲ID
     * @param callback 回调
     */
    void deleteSubject(String subjectId, ResultCallback<Boolean> callback);

    /**
     * 移除知识点
     *
     * @param subjectId 考纲ID
     * @param knowledgeId 知识点ID
     * @param categoryId 考点ID
     * @param callback 回调
     */
    void removeKnowledge(String subjectId, String knowledgeId,
                         String categoryId, ResultCallback<Boolean> callback);

    /**
     * 获取笔记
     *
     * @param subjectId 考纲ID
     * @param callback 回调
     */
    void fetchAllReviews(String subjectId,
                         ResultCallback<List<ReviewModel>> callback);

    /**
     * 获取知识点范围
     *
     * @param subjectId 考纲ID
     * @param fromIndex 开始索引
     * @param toIndex 结束索引
     * @param callback 回调
     */
    void fetchKnowledgeRange(String subjectId, int fromIndex, int toIndex,
                             ResultCallback<List<Knowledge>> callback);

    /**
     * Whether the knowledge point is among the user's completed knowledge of the subject.
     */
    void checkLearned(String subjectId, String knowledgeId, ResultCallback<Boolean> callback);

    /**
     * Starts the subject again: clears its learned knowledge and its stage scores.
     */
    void resetSubjectProgress(String subjectId, ResultCallback<Boolean> callback);
}
