/*
 * Serves questions from an in-memory list, finding each one by its _id and stepping to the
 * neighbouring entry. Cards are bound with the done flag, position, total and saved answer taken
 * from the collections given to setData.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melrivik.android.model.learn.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class QuestionSlideAdapter implements SlideAdapter<Question> {

    List<Question> questions = new ArrayList<>();
    public HashSet<String> doneIds = new HashSet<>();
    public HashMap<String, String> answers = new HashMap<>();

    /**
     * Keeps the given collections themselves, so later changes to them show up on the next bind.
     */
    public QuestionSlideAdapter setData(List<Question> questions, HashSet<String> doneIds, HashMap<String, String> answers) {
        this.questions = questions;
        this.doneIds = doneIds;
        this.answers = answers;
        return this;
    }

    @Override
    public View createView(Context context) {
        return new QuestionCard(context);
    }

    @Override
    public void bindView(View view, Question data) {
        if (view instanceof QuestionCard) {
            QuestionCard card = (QuestionCard) view;
            // indexOf can be -1 here when the id is empty or absent, and answers.get gives null
            // for an unanswered question.
            card.bind(data, doneIds.contains(data._id), indexOf(data), questions.size(), answers.get(data._id));
        }
    }

    @Override
    public void recycleView(View view) {
        if (view instanceof QuestionCard) {
            QuestionCard card = (QuestionCard) view;
            card.hideExtraHeight();
        }
    }

    @Override
    public Question getNext(Question data) {
        int i = indexOf(data);
        // Returns null at the last entry or for an unknown id; with three questions, index 2 has
        // no next.
        if (i >= 0 && i < questions.size() - 1) {
            return questions.get(i + 1);
        }
        return null;
    }

    @Override
    public Question getPrevious(Question data) {
        int i = indexOf(data);
        if (i <= 0) {
            return null;
        }
        return questions.get(i - 1);
    }

    /**
     * Linear search by _id; a duplicate id resolves to its first position.
     */
    private int indexOf(Question data) {
        if (TextUtils.isEmpty(data._id)) {
            return -1;
        }
        for (int i = 0; i < questions.size(); i++) {
            if (data._id.equals(questions.get(i)._id)) {
                return i;
            }
        }
        return -1;
    }
}
