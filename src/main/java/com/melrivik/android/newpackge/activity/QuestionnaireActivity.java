/*
 * Turns the questionnaire json from the intent into pages and leads the user through them in a
 * ViewPager2 with swiping turned off, so the action button is the only way forward. addPages
 * builds the welcome page and then one gathering page per question, and handleOptionSelected
 * records each choice in answers. refreshIndicator updates the counter, the button text and its
 * dimming whenever the page changes. onActionClick will not pass an unanswered question; on the
 * last page it reports every answer and marks the questionnaire finished.
 */
package com.melrivik.android.newpackge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.BaseActivity;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.newpackge.adapter.QuestionnaireAdapter;
import com.melrivik.android.newpackge.entity.QuestionnairePage;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;
import com.melrivik.android.sync.ActivityConfigCache;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.JsonUtils;
import com.melrivik.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The questionnaire that ActivityConfigCache opens once after sign-in, from the json of the config attachment: a
 * welcome page with its title and description, then a page per question, whose image is a file of the config folder.
 * A question is answered before the action goes on; after the last page the answers are reported and the user is
 * marked as having finished the questionnaire.
 */
public class QuestionnaireActivity extends BaseActivity {
    /**
     * Intent extra that carries the raw json string: newIntent sets it and onCreate parses it.
     */
    private static final String EXTRA_JSON = "json";

    /** The json: the welcome page's title and description, and the questions. */
    static class Questionnaire {
        String title;
        String description;
        List<Question> questions;
    }

    static class Question {
        String title;
        String image;
        List<String> options;
    }

    TextView actionView;
    private TextView indicatorView;
    private ViewPager2 pager;
    /**
     * The pages in display order. Index 0 is the welcome page, so pager positions map straight
     * onto this list.
     */
    private final List<QuestionnairePage> pages = new ArrayList<>();
    /**
     * The chosen option for each gathering page. A LinkedHashMap reports answers in the order they
     * were first given, and a later choice on the same page replaces the earlier one without
     * moving it.
     */
    private final Map<QuestionnairePage, QuestionnaireOption> answers = new LinkedHashMap<>();

    public static Intent newIntent(Context context, String json) {
        Intent intent = new Intent(context, QuestionnaireActivity.class);
        intent.putExtra(EXTRA_JSON, json);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Questionnaire questionnaire = null;
        // A missing or malformed json leaves questionnaire null, and the activity closes before
        // any view is set.
        try {
            questionnaire = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_JSON), Questionnaire.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (questionnaire == null) {
            finish();
            return;
        }
        // The pages are built before the adapter because the adapter is handed this same list.
        addPages(questionnaire);

        setContentView(R.layout.activity_questionnaire);
        indicatorView = findViewById(R.id.questionnaire_indicator);
        actionView = findViewById(R.id.questionnaire_action);
        actionView.setOnClickListener(this::onActionClick);
        pager = findViewById(R.id.questionnaire_pager);
        // Swiping is off, so a page can only be left through onActionClick, which checks for an
        // answer first.
        pager.setUserInputEnabled(false);
        pager.setAdapter(new QuestionnaireAdapter(R.layout.item_questionnaire_page, pages, new QuestionnaireListener(this)));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator();
            }
        });
        // Sets the counter and the button for page 0 at once rather than waiting for a page
        // change.
        refreshIndicator();
    }

    private void addPages(Questionnaire questionnaire) {
        QuestionnairePage welcome = new QuestionnairePage();
        welcome.welcomeImageRes = R.drawable.landing_introduction_01;
        welcome.title = questionnaire.title;
        welcome.description = questionnaire.description;
        pages.add(welcome);
        // With no questions only the welcome page exists, and its first tap goes straight to
        // reporting (with nothing to report) and finishing.
        if (questionnaire.questions == null) {
            return;
        }
        for (Question question : questionnaire.questions) {
            QuestionnairePage page = new QuestionnairePage();
            page.isGatheringPage = true;
            page.title = question.title;
            // An empty image name leaves imageFile null; otherwise the name is resolved inside
            // ActivityConfigCache.folderPath.
            if (!TextUtils.isEmpty(question.image)) {
                page.imageFile = new File(ActivityConfigCache.folderPath, question.image);
            }
            page.options = new ArrayList<>();
            // Null options leave the page with an empty option list and nothing to choose.
            if (question.options != null) {
                for (String text : question.options) {
                    QuestionnaireOption option = new QuestionnaireOption();
                    option.text = text;
                    page.options.add(option);
                }
            }
            pages.add(page);
        }
    }

    /**
     * Records the choice for this page, replacing any earlier one.
     */
    void handleOptionSelected(QuestionnairePage page, QuestionnaireOption option) {
        answers.put(page, option);
    }

    /**
     * The welcome page counts as answered; a gathering page counts only once answers has an entry
     * for it.
     */
    private boolean isAnswered(QuestionnairePage page) {
        return !page.isGatheringPage || answers.containsKey(page);
    }

    /**
     * For example, at position 2 of 3 pages the counter is formatted with 3 and 3 and the button
     * reads done. The welcome page shows start, and a middle question shows next.
     */
    void refreshIndicator() {
        int position = pager.getCurrentItem();
        QuestionnairePage page = pages.get(position);
        indicatorView.setText(getString(R.string.questionnaire_page_format, position + 1, pages.size()));
        if (!page.isGatheringPage) {
            actionView.setText(R.string.questionnaire_start);
        } else if (position == pages.size() - 1) {
            actionView.setText(R.string.questionnaire_done);
        } else {
            actionView.setText(R.string.questionnaire_next);
        }
        // The button is dimmed to 0.4 while the current question has no answer. It still takes
        // clicks, and onActionClick then shows a toast instead of moving on.
        actionView.setAlpha(isAnswered(page) ? 1.0F : 0.4F);
    }

    private void onActionClick(View v) {
        Tracker.onClick(v);
        int position = pager.getCurrentItem();
        if (!isAnswered(pages.get(position))) {
            ToastUtils.showToastRes(R.string.result_please_select_option);
            return;
        }
        // Any page before the last just moves on, and the page callback then refreshes the
        // indicator.
        if (position < pages.size() - 1) {
            pager.setCurrentItem(position + 1);
            return;
        }
        // Sends each answered question's title with its option text, in answer order, before
        // marking the user and closing.
        for (Map.Entry<QuestionnairePage, QuestionnaireOption> answer : answers.entrySet()) {
            EventReporter.sendTextPair(answer.getKey().title, answer.getValue().text);
        }
        UserManager.getInstance().markQuestionnaireFinished();
        finish();
    }
}
