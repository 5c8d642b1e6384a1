/*
 * Shows swipeable cards in one of two modes, chosen by the type argument; an unrecognised type
 * binds neither mode. In review mode the card comes from a serialized ReviewModel. Its controls
 * start a learning match and edit the card's note, and the learn button's label follows the
 * learned state fetched from the study repository. In cached mode the question list,
 * checked-question set and result map are looked up in ObjectStore under keys passed as arguments,
 * and the control bar is hidden. Review mode writes the card currently shown back into the
 * arguments Bundle, so a recreated fragment reopens on it.
 */
package com.melrivik.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.activity.NoteEditActivity;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.review.NoteModel;
import com.melrivik.android.model.review.ReviewModel;
import com.melrivik.android.newpackge.codec.ConstantDecoder;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.ObjectStore;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.widget.slide.QuestionSlideAdapter;
import com.melrivik.android.widget.slide.ReviewSlideAdapter;
import com.melrivik.android.widget.slide.SlideCard;
import com.melrivik.android.widget.slide.SlideLayout;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ReviewCardFragment extends BaseFragment {

    /**
     * Argument keys are decoded in static initializers; the factories, onViewCreated and the
     * callbacks all read the bundle through them.
     */
    public static String EXTRA_MODEL = ConstantDecoder.decode("");
    public static String EXTRA_CURRENT_MODEL = LoginBody.decodeXorString("");
    public static String EXTRA_TYPE = ConstantDecoder.decode("");
    public static String EXTRA_POSITION = LoginBody.decodeXorString("");
    public static String EXTRA_LIST_KEY = ConstantDecoder.decode("");
    public static String EXTRA_SET_KEY = LoginBody.decodeXorString("");
    public static String EXTRA_MAP_KEY = ConstantDecoder.decode("");

    private SlideLayout slideLayout;
    private TextView learnButton;

    /**
     * Card currently shown in review mode; replaced whenever the slide layout reports a new model
     * or a reload refreshes it.
     */
    private ReviewModel reviewModel;

    /**
     * Factory that carries a serialized ReviewModel plus a fixed type value.
     */
    public static ReviewCardFragment newInstance(ReviewModel model) {
        ReviewCardFragment fragment = new ReviewCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MODEL, model);
        args.putString(EXTRA_TYPE, ConstantDecoder.decode(""));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that passes ObjectStore keys for the list, checked set and result map, plus the
     * start position, instead of the objects themselves; the caller supplies the type.
     */
    public static ReviewCardFragment newInstance(String type, String key, String checkedQuestionsKey, String mapKey, int position) {
        ReviewCardFragment fragment = new ReviewCardFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_POSITION, position);
        args.putString(EXTRA_LIST_KEY, key);
        args.putString(EXTRA_SET_KEY, checkedQuestionsKey);
        args.putString(EXTRA_TYPE, type);
        args.putString(EXTRA_MAP_KEY, mapKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_review_list_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String type = getArguments().getString(EXTRA_TYPE);

        slideLayout = view.findViewById(R.id.slide_layout);
        ReviewModel reviewModel = (ReviewModel) getArguments().getSerializable(EXTRA_MODEL);
        // A model saved by onModelChanged or onRelearnLoaded takes precedence over the original,
        // so after recreation the fragment reopens on the last card shown.
        if (getArguments().getSerializable(EXTRA_CURRENT_MODEL) != null) {
            this.reviewModel = (ReviewModel) getArguments().getSerializable(EXTRA_CURRENT_MODEL);
        } else {
            this.reviewModel = reviewModel;
        }
        if (LoginBody.decodeXorString("").equals(type)) {
            bindReviewCards(view);
        } else if (ConstantDecoder.decode("").equals(type) || LoginBody.decodeXorString("").equals(type)) {
            bindCachedCards(view);
        }
    }

    @SuppressWarnings("all")
    private void bindCachedCards(View view) {
        // The learn and note controls are bound only in review mode, so the bar is hidden here.
        view.findViewById(R.id.control_bar).setVisibility(View.GONE);
        String cacheId = getArguments().getString(EXTRA_LIST_KEY);
        // Without a list key or a stored list nothing can be shown, so the host activity is closed
        // after the error toast.
        if (TextUtils.isEmpty(cacheId)) {
            ToastUtils.showToastRes(R.string.error_internal);
            CommonUtils.finishSafely(requireActivity());
            return;
        }
        Object object = ObjectStore.getInstance().get(cacheId);
        if (object == null) {
            ToastUtils.showToastRes(R.string.error_internal);
            CommonUtils.finishSafely(requireActivity());
            return;
        }
        List questionModels = (List) object;
        // An empty list reports an error but, unlike the cases above, keeps the activity open.
        if (questionModels.isEmpty()) {
            ToastUtils.showToastRes(R.string.error_internal);
            return;
        }

        // The checked set and the result map are optional; a missing key, or a stored object of
        // another type, falls back to an empty collection.
        HashSet checkedQuestions = new HashSet<>();
        String checkedQuestionsCacheId = getArguments().getString(EXTRA_SET_KEY);
        if (!TextUtils.isEmpty(checkedQuestionsCacheId)) {
            Object checkedQuestionsObject = ObjectStore.getInstance().get(checkedQuestionsCacheId);
            if (checkedQuestionsObject instanceof HashSet) {
                checkedQuestions = (HashSet) checkedQuestionsObject;
            }
        }

        HashMap questionResultMap = new HashMap<>();
        String mapCacheId = getArguments().getString(EXTRA_MAP_KEY);
        if (!TextUtils.isEmpty(mapCacheId)) {
            Object mapObject = ObjectStore.getInstance().get(mapCacheId);
            if (mapObject instanceof HashMap) {
                questionResultMap = (HashMap) mapObject;
            }
        }

        // Position defaults to 0 and picks the question the layout opens on, so it must be a valid
        // index into questionModels.
        int position = getArguments().getInt(EXTRA_POSITION, 0);
        slideLayout.setAdapter(new QuestionSlideAdapter()
                .setData(questionModels, checkedQuestions, questionResultMap))
                .setModel(questionModels.get(position));
    }

    private void bindReviewCards(View view) {
        learnButton = view.findViewById(R.id.learn);
        learnButton.setOnClickListener(this::onLearnClick);
        view.findViewById(R.id.edit_note).setOnClickListener(this::onEditNoteClick);
        // The model listener sends each model change reported by the layout to onModelChanged,
        // which keeps reviewModel, the saved arguments and the learn label in step.
        slideLayout.setAdapter(new ReviewSlideAdapter()
                .setClickListener(this::onNoteClick))
                .setModel(reviewModel)
                .setModelListener(m -> onModelChanged((ReviewModel) m));
        // Reports the initial card; later cards are reported from onModelChanged.
        markRead();
    }

    private void onLearnClick(View view) {
        Tracker.onClick(view);
        ReviewModel model = (ReviewModel) slideLayout.getCurrentModel();
        if (model == null) {
            ToastUtils.showToastRes(R.string.error_internal);
            return;
        }

        // Starts a learning match for only the current card's knowledge id; the chat screen opens
        // from the callback.
        RoomUtils.createMatch(requireActivity(), OnlineMatch.LEARN_FROM_REVIEW_LEARN, Collections.singletonList(model.knowledge_id), this::openChatForMatch);
    }

    private void openChatForMatch(OnlineMatch onlineMatch, Exception e) {
        // With no match nothing opens, and the error is not shown.
        if (onlineMatch == null) return;
        // Marks the match as started from review before ChatActivity receives it.
        onlineMatch.isFromReview = true;
        ChatActivity.start(requireActivity(), onlineMatch);
    }

    private void onEditNoteClick(View view) {
        Tracker.onClick(view);
        openNoteEditor();
    }

    private void onNoteClick(View view) {
        Tracker.onClick(view);
        openNoteEditor();
    }

    private void onModelChanged(ReviewModel model) {
        if (getArguments() != null) {
            getArguments().putSerializable(EXTRA_CURRENT_MODEL, model);
        }
        reviewModel = model;
        markRead();
        refreshLearnButton();
    }

    private void openNoteEditor() {
        ReviewModel currentModel = (ReviewModel) slideLayout.getCurrentModel();
        if (currentModel == null) {
            ToastUtils.showToastRes(R.string.error_internal);
            return;
        }
        // A card without a note opens the editor with empty text.
        String note = currentModel.origin_note != null ? currentModel.origin_note.text : "";
        // Started from this fragment, so the edited text comes back through onActivityResult.
        NoteEditActivity.start(this, note);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the learned state each time the screen resumes.
        refreshLearnButton();
    }

    private void refreshLearnButton() {
        if (reviewModel == null || learnButton == null) {
            return;
        }

        // A card already marked learned shows relearn without asking the repository.
        if (reviewModel.hasLearned()) {
            learnButton.setText(R.string.review_relearn);
            return;
        }

        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        // The learned check is per subject, so without a current subject the user is prompted and
        // the label is left as it is.
        if (subject == null) {
            ToastUtils.showToastRes(R.string.review_please_select_subject);
            return;
        }

        ManagerRegistry.getStudyRepository().checkLearned(subject.subjectId, reviewModel.knowledge_id, this::onLearnStateLoaded);
    }

    private void onLearnStateLoaded(Boolean learned, Exception e) {
        if (e != null) {
            CommonUtils.handleRequestError(e);
            return;
        }

        // Reached only when the local card is not marked learned, so a true answer here means the
        // local copy is out of date.
        if (learned) {
            // Reload the subject's reviews so the card shows the learned state
            KProgressHUD hud = KProgressHUD.create(requireActivity())
                    .setCancellable(false)
                    .show();
            ManagerRegistry.getStudyRepository().fetchAllReviews(reviewModel.subject_id, (questions, e2) -> onRelearnLoaded(hud, questions, e2));

            learnButton.setText(R.string.review_relearn);
            return;
        }

        learnButton.setText(R.string.room_start_learn);
    }

    private void onRelearnLoaded(KProgressHUD hud, List questions, Exception e2) {
        // Runs once the reload returns and looks the card up again by knowledge id. If it is
        // found, it becomes the shown card and is saved under both model keys, so recreation
        // restores it.
        ReviewModel refreshedReviewModel = ManagerRegistry.getStudyRepository().findReview(reviewModel.knowledge_id, 0);
        if (refreshedReviewModel != null) {
            slideLayout.setModel(refreshedReviewModel);
            if (getArguments() != null) {
                getArguments().putSerializable(EXTRA_MODEL, refreshedReviewModel);
                getArguments().putSerializable(EXTRA_CURRENT_MODEL, refreshedReviewModel);
            }
        }
        // Dismissed on every path, because the HUD cannot be cancelled by the user.
        hud.dismiss();
    }

    /**
     * Builds a note for the card currently shown, tied to its knowledge id and the current
     * subject; onActivityResult checks for a subject before calling it.
     */
    private NoteModel buildNote(String text) {
        ReviewModel currentModel = (ReviewModel) slideLayout.getCurrentModel();
        NoteModel note = new NoteModel();
        note.knowledge_id = currentModel.knowledge_id;
        note.question_id = -1;
        note.subject_id = UserManager.getInstance().getCurrentSubject().subjectId;
        note.text = text;
        return note;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with an OK result and non-null data is handled as edited note text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String noteText = data.getStringExtra(LoginBody.decodeXorString(""));
            if (UserManager.getInstance().getCurrentSubject() == null) {
                ToastUtils.showToastRes(R.string.review_please_select_subject);
                return;
            }
            NoteModel note = buildNote(noteText);
            ManagerRegistry.getStudyRepository()
                    .saveNote(note, (saved, e) -> onNoteSaved(note, saved, e));
        }
    }

    private void onNoteSaved(NoteModel note, Boolean saved, Exception e) {
        // A false result leaves the card's note unchanged and shows a failure toast.
        if (!saved) {
            ToastUtils.showToastRes(R.string.review_note_save_failure);
            return;
        }
        ReviewModel currentModel = (ReviewModel) slideLayout.getCurrentModel();
        if (currentModel == null) {
            ToastUtils.showToastRes(R.string.error_internal);
            return;
        }
        // The saved note is attached to the shown card's model, and updateNote refreshes the card
        // view without refetching from the repository.
        currentModel.origin_note = note;
        View currentView = slideLayout.getCurrentView();
        if (currentView instanceof SlideCard) {
            ((SlideCard) currentView).updateNote();
        }
    }

    /**
     * Sends a text notice for the current card's knowledge id, but only for one type value; any
     * other type returns early.
     */
    private void markRead() {
        if (getArguments() != null && reviewModel != null) {
            String type = getArguments().getString(EXTRA_TYPE);
            if (!LoginBody.decodeXorString("").equals(type)) {
                return;
            }
            EventReporter.sendTextNotice(reviewModel.knowledge_id);
        }
    }
}
