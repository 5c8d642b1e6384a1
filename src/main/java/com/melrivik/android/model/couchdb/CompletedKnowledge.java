/*
 * Records one finished knowledge item for a subject, with its score. The constructor stamps
 * completedTime from the wall clock, and equality and hashing look only at subject, knowledge id
 * and score.
 */
package com.melrivik.android.model.couchdb;

import java.util.Objects;

public class CompletedKnowledge {
    public String subjectId;
    public String knowledgeId;
    public long completedTime;
    public double score;
    public int stage = 0;

    public CompletedKnowledge(String subjectId,String knowledgeId,double score){
        this.subjectId = subjectId;
        this.knowledgeId = knowledgeId;
        this.score = score;
        // equals and hashCode leave out completedTime and stage, so two records built moments
        // apart with the same keys and score still compare equal.
        this.completedTime = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompletedKnowledge that = (CompletedKnowledge) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals in line with the boxed score that Objects.hash hashes.
        return Double.compare(that.score, score) == 0 &&
                subjectId.equals(that.subjectId) &&
                knowledgeId.equals(that.knowledgeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subjectId, knowledgeId, score);
    }
}
