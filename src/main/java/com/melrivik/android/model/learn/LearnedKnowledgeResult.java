/*
 * Result of finishing a knowledge item: the completion record, the wrong questions, and a pair of
 * estimates whose differences the nested wrapper computes. It also has a static XOR unmasking
 * helper.
 */
package com.melrivik.android.model.learn;

import com.melrivik.android.model.couchdb.CompletedKnowledge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LearnedKnowledgeResult {

    public CompletedKnowledge result;
    public List<WrongModel> wrongSet = new ArrayList<>();
    public EstimateWrapper estimate;

    /**
     * The last character and every second one before it use key 0x5c, and the others use 0x13. A
     * length-2 input uses 0x5c at index 1 and 0x13 at index 0.
     */
    public static String decodeString(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // walks from the end, XOR-ing characters with two alternating keys
        while (index >= 0) {
            char current = text.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x5c);
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            chars[previous] = (char) (text.charAt(previous) ^ 0x13);
        }
        return new String(chars);
    }

    /**
     * Names a wrong question by subject, knowledge and string question id, the same three keys
     * WrongQuestion uses.
     */
    public static class WrongModel{
        public String subjectId;
        public String knowledgeId;
        public String questionIdV2;
    }

    public static class EstimateWrapper implements Serializable {
        public EstimateResult last_estimate;
        public EstimateResult current_estimate;

        /**
         * With no previous estimate, the current score counts as the whole change: current 3.5
         * with no last gives 3.5. With both present, current 3.5 and last 2.0 give 1.5, and both
         * null give 0. current_estimate must be non-null whenever last_estimate is set.
         */
        public float estimateDifference(){
            if(last_estimate == null && current_estimate == null){
                return 0.f;
            }else if(last_estimate == null){
                return current_estimate.estimateScore;
            }else {
                return current_estimate.estimateScore - last_estimate.estimateScore;
            }
        }

        /**
         * Applies the same three cases to the average score over learned knowledge. For example,
         * current 80 and last 72 give 8.
         */
        public float avgScoreForLearnedKnowledgeDifference(){
            if(last_estimate == null && current_estimate == null){
                return 0.f;
            }else if(last_estimate == null){
                return current_estimate.avgScoreForLearnedKnowledge;
            }else {
                return current_estimate.avgScoreForLearnedKnowledge - last_estimate.avgScoreForLearnedKnowledge;
            }
        }
    }

}
