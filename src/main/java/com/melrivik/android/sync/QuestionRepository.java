/*
 * Reads every document in one synced store and parses each into a Question. It caches both the
 * list and an id-to-question map in static maps keyed by store name, so all repositories for the
 * same store share them. getQuestionsByIds builds on getQuestionMap, which builds on
 * loadQuestions. clearCaches drops one store's entries, or all of them, so the next call rereads
 * the store. Only non-empty results are cached, so an empty or unreadable store is read again on
 * every call.
 */
package com.melrivik.android.sync;

import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 题目库存储仓库
 */
public class QuestionRepository extends SyncStore {

    /**
     * This map is static and shared by every instance. ConcurrentHashMap rejects null keys and
     * values.
     */
    private static final Map<String, List<Question>> listCache = new ConcurrentHashMap<>();

    private static final Map<String, HashMap<String, Question>> questionCache = new ConcurrentHashMap<>();

    public QuestionRepository(String storeName) {
        super(storeName);
    }

    /**
     * 清除缓存
     */
    public static synchronized void clearCaches(String storeName) {
        if (TextUtils.isEmpty(storeName)) {
            listCache.clear();
            questionCache.clear();
        } else {
            listCache.remove(storeName);
            questionCache.remove(storeName);
        }
    }

    public synchronized boolean isCached(String knowledgeId) {
        if (TextUtils.isEmpty(knowledgeId)) {
            return false;
        }
        // questionCache is keyed by store name, so this returns true only when knowledgeId equals
        // the name of a store whose questions are cached.
        return questionCache.containsKey(knowledgeId);
    }

    /**
     * 加载知识点下的题目列表
     */
    public synchronized HashMap<String, Question> getQuestionMap() {
        // The assert has effect only when Java assertions are enabled; otherwise an empty
        // storeName passes through.
        assert !TextUtils.isEmpty(storeName);
        if (questionCache.containsKey(storeName)) {
            return questionCache.get(storeName);
        }

        List<Question> list = loadQuestions();
        HashMap<String, Question> map = new HashMap<>();
        // A later question with the same _id replaces an earlier one, so the map can hold fewer
        // entries than the list.
        for (Question question : list) {
            map.put(question._id, question);
        }
        // An empty map is returned but not cached, so the next call rebuilds it from the store.
        if (!list.isEmpty()) {
            questionCache.put(storeName, map);
        }
        return map;
    }

    /**
     * 加载知识点下的题目列表
     */
    public synchronized List<Question> loadQuestions() {
        if (listCache.containsKey(storeName)) {
            return listCache.get(storeName);
        }
        List<Question> questions = new ArrayList<>();
        DocumentStore ds = getStore();
        if (ds == null)
            return questions;
        try {
            // All documents are read in one request, from offset 0 up to the current document
            // count.
            int resultSize = ds.database().getDocumentCount();
            List<DocumentRevision> all = ds.database().read(0, resultSize, true);
            // Null revisions and bodies that fail to parse are skipped, so the list holds only
            // parsed questions.
            for (DocumentRevision rev : all) {
                if (rev == null)
                    continue;
                Question question = parseQuestion(rev);
                if (question == null)
                    continue;
                questions.add(question);
            }
            if (!questions.isEmpty()) {
                listCache.put(storeName, questions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * 根据 Ids 加载题目列表
     */
    public synchronized List<Question> getQuestionsByIds(List<String> ids) {
        // Ids missing from the map are skipped, so the result follows the order of ids but may be
        // shorter. A duplicate id adds the same question twice.
        final HashMap<String, Question> questionMap = getQuestionMap();
        List<Question> questions = new ArrayList<>();
        for (String id : ids) {
            Question question = questionMap.get(id);
            if (question == null) {
                continue;
            }
            questions.add(question);
        }
        return questions;
    }

    public static Question parseQuestion(DocumentRevision rev) {
        Question question;
        try {
            question = JsonUtils.fromJson(rev.getBody().asBytes(), Question.class);
            // The document id overwrites any _id parsed from the body, so map keys always match
            // the stored documents.
            question._id = rev.getId();
            return question;
        } catch (Exception e) {
            return null;
        }
    }

}
