/*
 * Records a question answered wrongly, keyed by subject, knowledge and both question ids. The
 * constructor sets the inherited document_type to UserDataStore.WRONG_QUESTION_TYPE.
 */
package com.melrivik.android.model.couchdb;

import com.melrivik.android.sync.DocumentTypeBody;
import com.melrivik.android.sync.UserDataStore;

import java.util.Objects;

public class WrongQuestion extends DocumentTypeBody {
    public String subjectId;
    public String knowledgeId;
    @Deprecated
    public int questionId = -1;
    public String questionIdV2;
    public String _id;

    public WrongQuestion(String subjectId, String knowledgeId, String questionIdV2) {
        this.subjectId = subjectId;
        this.knowledgeId = knowledgeId;
        this.questionIdV2 = questionIdV2;
        document_type = UserDataStore.WRONG_QUESTION_TYPE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrongQuestion that = (WrongQuestion) o;
        // Objects.equals counts two null ids as equal instead of throwing. _id is left out, so a
        // copy carrying a store id matches a fresh one with the same keys.
        return questionId == that.questionId &&
                Objects.equals(questionIdV2, that.questionIdV2) &&
                Objects.equals(subjectId, that.subjectId) &&
                Objects.equals(knowledgeId, that.knowledgeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subjectId, knowledgeId, questionId,questionIdV2);
    }
}
