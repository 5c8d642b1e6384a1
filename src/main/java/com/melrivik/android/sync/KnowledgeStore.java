/*
 * Keeps one KnowledgeStore per store name and reads Knowledge records out of a Cloudant document
 * store, mapping each document revision to a Knowledge through JSON. The listing methods read
 * every document, doing a blocking pull first when the local store holds none, and order the
 * results by a serial number. When questions are attached, fromRevision walks the knowledge's
 * question-id map and loads each group through a QuestionRepository. Value lookups run a JSON
 * query that ensureIndex prepares before each call. refreshQuestions re-pulls every question
 * repository that the stored knowledge refers to, then clears the question caches for this store.
 */
package com.melrivik.android.sync;

import static com.melrivik.android.utils.StudyTimer.unscramble;
import static com.melrivik.android.utils.audio.WavMerger.xorDecode;

import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.Index;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.utils.JsonUtils;
import com.melrivik.android.utils.PerfLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KnowledgeStore extends SyncStore {
    /**
     * Maps each store name to its single instance, filled lazily by obtain, so callers using the
     * same name share one store and its state.
     */
    public static HashMap<String, KnowledgeStore> instances = new HashMap<>();

    private static final String storeName2 = xorDecode("");

    /**
     * Synchronized on the class so two threads asking for the same new name cannot both build a
     * store and overwrite each other's map entry.
     */
    public static synchronized KnowledgeStore obtain(String storeName) {
        KnowledgeStore store = instances.get(storeName);
        if (store != null) {
        } else {
            store = new KnowledgeStore(storeName);
            instances.put(storeName, store);
        }
        return store;
    }

    /**
     * Private so that instances are created only through obtain.
     */
    private KnowledgeStore(String storeName) {
        super(storeName);
    }

    /**
     * Returns document ids ordered by an integer body field. Revisions whose field is missing or
     * not an Integer default to Integer.MAX_VALUE and sort last. Returns an empty list when no
     * store is open or the read fails.
     */
    public List<String> listIds() {
        List<String> ids = new ArrayList<String>();

        long begin = System.currentTimeMillis();
        DocumentStore ds = getStore();
        if (ds == null) {
            return ids;
        }
        try {
            int total = ds.database().getDocumentCount();
            List<DocumentRevision> revs = ds.database().read(0, total, true);
            Collections.sort(revs, (rev1, rev2) -> {
                int serial1 = Integer.MAX_VALUE;
                int serial2 = Integer.MAX_VALUE;
                if (rev1 != null && rev1.getBody() != null) {
                    final Object value = rev1.getBody().asMap().get(
                            xorDecode(""));
                    if (value instanceof Integer) {
                        serial1 = (Integer) value;
                    }
                }
                if (rev2 != null && rev2.getBody() != null) {
                    final Object value = rev2.getBody().asMap().get(
                            unscramble(""));
                    if (value instanceof Integer) {
                        serial2 = (Integer) value;
                    }
                }
                // Integer.compare avoids the overflow that subtraction would hit: MAX_VALUE minus
                // -1 wraps to a negative number and would order the pair backwards.
                return Integer.compare(serial1, serial2);
            });
            for (DocumentRevision rev : revs) {
                if (rev == null) {
                    continue;
                }
                final String id = rev.getId();
                ids.add(id);
            }
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }
        long elapsedMs = System.currentTimeMillis() - begin;
        PerfLogger.getInstance().log(unscramble("") + elapsedMs + xorDecode("")
        );

        return ids;
    }

    /**
     * A second pull and read happen whenever the first read yields nothing. That includes the case
     * where documents exist but none could be mapped to a Knowledge.
     */
    public List<Knowledge> getKnowledgeSeeded() {
        List<Knowledge> ks = getAllKnowledge();
        if (ks.isEmpty()) {
            pullBlocking();
            ks = getAllKnowledge();
        }

        return ks;
    }

    public List<Knowledge> getAllKnowledge() {
        return listKnowledge(true);
    }

    /**
     * With attachQuestions false, each Knowledge keeps an empty questions list, which skips all
     * QuestionRepository work. refreshQuestions relies on this.
     */
    public List<Knowledge> listKnowledge(boolean attachQuestions) {
        List<Knowledge> ks = new ArrayList<Knowledge>();

        long begin = System.currentTimeMillis();
        DocumentStore ds = getStore();
        if (ds == null) {
            return ks;
        }
        try {
            int total = ds.database().getDocumentCount();
            if (total == 0) {
                // storage is empty: pull first, then read again
                pullBlocking();
                // Re-reads the count so the read below covers the pulled documents; a stale count
                // of 0 would read nothing.
                total = ds.database().getDocumentCount();
            }
            List<DocumentRevision> revs = ds.database().read(0, total, true);
            for (DocumentRevision rev : revs) {
                if (rev == null) {
                    continue;
                }
                Knowledge k = fromRevision(rev, attachQuestions);
                if (k == null) {
                    continue;
                }
                ks.add(k);
            }
            // Sorts ascending by serial_num. Collections.sort is stable, so items with equal
            // serials keep their read order.
            Collections.sort(ks, (k1, k2) -> Integer.compare(k1.serial_num, k2.serial_num));
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }
        long elapsedMs = System.currentTimeMillis() - begin;
        PerfLogger.getInstance().log(xorDecode("") + elapsedMs + unscramble("")
        );

        return ks;
    }

    /**
     * Returns null both for an unknown id and for a document that fails to map.
     */
    public Knowledge findById(String id) {
        DocumentRevision rev = getDocument(id);
        if (rev == null) {
            return null;
        }

        return fromRevision(rev);
    }

    /**
     * Builds a two-level selector, with an outer key holding a map from a field to the given
     * value, and sorts matches ascending on a field. Revisions that fail to map are skipped, and a
     * QueryException yields whatever was collected before it.
     */
    public List<Knowledge> findByValue(String value) {
        List<Knowledge> ks = new ArrayList<Knowledge>();

        DocumentStore ds = getStore();
        if (ds != null) {
            Query storeQuery = ds.query();
            // The index is checked before every query so that the selector and sort fields are
            // indexed.
            ensureIndex(storeQuery);

            Map<String, Object> query = new HashMap<>();
            Map<String, Object> selectQuery = new HashMap<>();
            selectQuery.put(unscramble(""), value);
            query.put(xorDecode(""), selectQuery);
            List<FieldSort> sort = new ArrayList<FieldSort>();
            sort.add(new FieldSort(unscramble(""), FieldSort.Direction.ASCENDING));
            try {
                for (DocumentRevision rev : storeQuery.find(query, 0, 0, null, sort)) {
                    if (rev == null) {
                        continue;
                    }
                    Knowledge q = fromRevision(rev);
                    if (q == null) {
                        continue;
                    }
                    ks.add(q);
                }
            } catch (QueryException e) {
                e.printStackTrace();
            }
        }
        return ks;
    }

    /**
     * Looks up each id separately, keeping the input order. Unknown ids are dropped, and a
     * repeated id yields a repeated Knowledge.
     */
    public List<Knowledge> findAllById(List<String> ids) {
        List<Knowledge> out = new ArrayList<Knowledge>();
        for (String id : ids) {
            Knowledge k = findById(id);
            if (k == null) {
                continue;
            }
            out.add(k);
        }
        return out;
    }

    /**
     * Static and synchronized, so question loading is serialized across all stores. A cached
     * repository is used as is; an uncached, empty one is pulled first. Any exception yields an
     * empty list.
     */
    private static synchronized List<Question> loadQuestions(String localKnowledgeId, List<String> questionIds) {
        try {
            QuestionRepository qr = new QuestionRepository(localKnowledgeId);
            if (qr.isCached(localKnowledgeId)) {
            } else if (qr.getDocumentCount() == 0) {
                qr.pullBlocking();
            }

            return qr.getQuestionsByIds(questionIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    public static Knowledge fromRevision(DocumentRevision rev) {
        return fromRevision(rev, true);
    }

    /**
     * Any exception, such as a null body or a missing map in the JSON, makes this return null
     * rather than a partial Knowledge.
     */
    public static Knowledge fromRevision(DocumentRevision rev, boolean attachQuestions) {
        try {
            final Knowledge k = JsonUtils.fromJson(rev.getBody().asBytes(), Knowledge.class);
            // Drops questions that came with the JSON so that only those loaded below remain.
            k.questions.clear();
            // The id comes from the revision, not from the body.
            k._id = rev.getId();

            if (attachQuestions) {
                // Each key names a question repository, and its value lists the question ids to
                // read from it.
                for (final Map.Entry<String, List<String>> questionIdEntry : k.associate_question_id.entrySet()) {
                    final List<Question> questions = loadQuestions(questionIdEntry.getKey(), questionIdEntry.getValue());
                    k.questions.addAll(questions);
                }
            }
            return k;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If an index with the target name already matches the four fields, nothing changes. If its
     * definition differs, it is deleted and recreated, and if none exists, it is created. A
     * QueryException is ignored, so queries then run without this index.
     */
    private void ensureIndex(Query q) {
        List<FieldSort> fields = Arrays.asList(
                new FieldSort(xorDecode("")),
                new FieldSort(unscramble("")),
                new FieldSort(xorDecode("")),
                new FieldSort(unscramble(""))
        );
        try {
            final List<Index> indexes = q.listIndexes();

            boolean ensures = true;
            String indexName = xorDecode("");

            Index targetIndex = new Index(fields, indexName);
            for (Index index : indexes) {
                if (!indexName.equals(index.indexName)) {
                    continue;
                }
                if (targetIndex.equals(index)) {
                    ensures = false;
                    break;
                }

                // target index is not matching the existing index, delete it
                q.deleteIndex(indexName);

                break;
            }
            if (ensures) {
                q.createJsonIndex(fields, indexName);
            }
        } catch (final QueryException e) {
        }
    }

    @Override
    public void pull(ReplicationListener pullListener) {
        // Wraps the caller's listener together with this store, so the wrapper can act on this
        // store when replication reports back.
        super.pull(new ReplicationListenerWrapper(this, pullListener));
    }

    /**
     * Collects the repository keys into a set, so a repository shared by several knowledge items
     * is pulled only once: two items that both refer to key A cause one pull of A.
     */
    final void refreshQuestions() {
        PerfLogger.getInstance().log(String.format(
                unscramble(""),
                storeName));

        final long beginRefresh = System.currentTimeMillis();

        final List<Knowledge> ks = listKnowledge(false);
        // With no knowledge stored, it returns without pulling, clearing caches or logging
        // completion.
        if (ks.isEmpty()) {
            return;
        }
        Set<String> allQuestionIds = new HashSet<>();
        for (final Knowledge k : ks) {
            for (Map.Entry<String, List<String>> questionIdEntry : k.associate_question_id.entrySet()) {
                allQuestionIds.add(questionIdEntry.getKey());
            }
        }

        PerfLogger.getInstance().log(String.format(
                xorDecode(""),
                System.currentTimeMillis() - beginRefresh));

        for (final String localKnowledgeId : allQuestionIds) {
            QuestionRepository qr = new QuestionRepository(localKnowledgeId);
            qr.pullBlocking();
        }

        // Runs after all pulls so that later loadQuestions calls do not get cached question lists
        // from before the refresh.
        QuestionRepository.clearCaches(storeName);

        PerfLogger.getInstance().log(String.format(unscramble(""),
                storeName, (System.currentTimeMillis()
                        - beginRefresh)));
    }
}
