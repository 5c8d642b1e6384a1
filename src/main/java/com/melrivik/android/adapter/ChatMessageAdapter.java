/*
 * Binds chat messages held in MsgWrapper objects to list rows, with one layout registered per item
 * type in the constructor. convert hands each item to bindMessage: choice and image messages go to
 * their own binders, other normal messages get the audio RecordView, sender and text details and
 * then a mask, and system messages only show their text. Per-row UI state is kept on the
 * MsgWrapper, such as cached selections, the answered and expanded flags and the robot answer
 * state, so a recycled row is rebuilt from it on every bind. roomId is read when answers are
 * saved, system messages are sent and audio views are configured, so the chained setters should
 * run before rows are bound.
 */
package com.melrivik.android.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.fragment.ChatFragment;
import com.melrivik.android.fragment.QuickFeedbackFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.model.msg.type.QuestionType;
import com.melrivik.android.model.msg.wrapper.MsgWrapper;
import com.melrivik.android.newpackge.codec.ConstantDecoder;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.PreferenceStore;
import com.melrivik.android.utils.RobotManagerUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.VibrateUtils;
import com.melrivik.android.widget.RecordView;
import com.melrivik.android.widget.RobotAvatarGroup;
import com.melrivik.android.widget.RobotSettingPopMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<MsgWrapper, BaseViewHolder> {

    /**
     * Read only in onExpandClick to turn off the fragment's hints; a null fragment is tolerated
     * there.
     */
    private ChatFragment fragment;
    private String roomId;
    /**
     * Passed to RobotSettingPopMenu as its menu type when the menu of a master message is opened.
     */
    private int mode;

    /**
     * 尺寸固定为屏幕宽度-120
     */
    int bubbleWidth = 0;

    /**
     * 是否是学生端页面
     */
    private boolean isStudentView = true;

    public static String tag;

    /**
     * Each MsgWrapper type maps to one row layout. The master text layout is chosen once here from
     * isStudentView, which starts true, so the v2 layout is registered; changing the flag after
     * construction would not change the registered layout.
     */
    public ChatMessageAdapter(List<MsgWrapper> data) {
        super(data);
        addItemType(MsgWrapper.TYPE_SEND_TEXT, R.layout.item_text_send);
        addItemType(MsgWrapper.TYPE_RECEIVE_TEXT, R.layout.item_text_receive);
        addItemType(MsgWrapper.TYPE_RECEIVE_IMAGE, R.layout.item_image_receive);
        addItemType(MsgWrapper.TYPE_RECEIVE_CHOICE, R.layout.item_choice_receive);
        addItemType(MsgWrapper.TYPE_SYSTEM_NOTIFICATION, R.layout.item_system_notification);

        if (isStudentView) {
            addItemType(MsgWrapper.TYPE_RECEIVE_MASTER_TEXT, R.layout.item_master_text_receive_v2);
        } else {
            addItemType(MsgWrapper.TYPE_RECEIVE_MASTER_TEXT, R.layout.item_master_text_receive);
        }
    }

    /**
     * These setters return this so the fragment, callback, room id and mode can be set in one
     * chained call.
     */
    public ChatMessageAdapter setFragment(ChatFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    ResultCallback<String> resultCallback;

    public ChatMessageAdapter setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public ChatMessageAdapter setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public ChatMessageAdapter setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MsgWrapper item) {
        bindMessage(helper, item);
    }

    /**
     * The choice check comes before the image check, and every other normal message type falls
     * through to the text and voice path. bindRecordView runs before bindVoice, and bindMask runs
     * last so its visibility changes win over the content set before it. A message that is neither
     * NormalMsg nor SystemMsg leaves the row as it was.
     */
    private void bindMessage(BaseViewHolder helper, MsgWrapper item) {
        initBubbleWidth();
        if (item.msg instanceof NormalMsg) {
            if (helper.getItemViewType() == MsgWrapper.TYPE_RECEIVE_CHOICE) {
                bindChoice(helper, item);
                return;
            }
            if (helper.getItemViewType() == MsgWrapper.TYPE_RECEIVE_IMAGE) {
                bindImage(helper, (NormalMsg) item.msg, item);
                return;
            }
            bindRecordView(helper, (NormalMsg) item.msg);
            bindVoice(helper, (NormalMsg) item.msg, item);
            bindMask(helper, item);
            return;
        }
        if (item.msg instanceof SystemMsg) {
            bindSystemMsg(helper, (SystemMsg) item.msg);
            return;
        }
    }

    /**
     * Zero means the width has not been computed yet, so the screen query runs only on the first
     * bind. For example, a 1080 px wide screen at density 3 gives 1080 - 360 = 720 px.
     */
    private void initBubbleWidth() {
        if (bubbleWidth == 0) {
            bubbleWidth = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(App.getContext(), 120.0F);
        }
    }

    private void bindRecordView(@NonNull BaseViewHolder helper, NormalMsg msg) {
        RecordView recordView = helper.getView(R.id.record_view);
        NormalExtra item = msg.extra;

        // The player is hidden only when there is no local audio path and the remote source is
        // incomplete. Either a local path, or both attachmentId and attachSign, makes it visible.
        // For example, an attachmentId with an empty attachSign and no path hides it.
        if (TextUtils.isEmpty(msg.extra.audio_path) && (TextUtils.isEmpty(item.attachmentId) || TextUtils.isEmpty(item.attachSign))) {
            recordView.setVisibility(View.GONE);
        } else {
            recordView.setVisibility(View.VISIBLE);
        }

        // Master messages show the player without its duration.
        recordView.setDurationVisible(!msg.extra.is_master);
    }

    /**
     * Option views are rebuilt on every bind because the holder may be recycled. Each option is
     * tagged with its zero-based index, and the indexes stored in item.cacheUserSelected are used
     * to check the options the user picked before.
     */
    private void bindChoice(@NonNull BaseViewHolder helper, MsgWrapper item) {
        NormalExtra extra = ((NormalMsg) item.msg).extra;
        bindExtra(helper, extra, item, true);
        TextView choiceType = helper.getView(R.id.choice_type);
        if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {  // 多选
            choiceType.setText(String.format(ConstantDecoder.decode(""), App.getContext().getString(R.string.type_question_multiple_choice)));
        } else {
            choiceType.setText(String.format(VibrateUtils.xorDecode(""), App.getContext().getString(R.string.type_question_single_choice)));
        }
        LinearLayout choiceListLayout = helper.getView(R.id.choice_list);
        // A recycled row still holds the previous message's options. Without clearing them, the
        // new options would be appended below the old ones.
        if (choiceListLayout.getChildCount() > 0) {
            choiceListLayout.removeAllViews();
        }
        if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            int index = 0;
            // Check boxes are added straight into choiceListLayout in option order, so a child's
            // position equals its tag. collectSelection and setChoiceEnabled depend on that
            // layout.
            for (String s : extra.option) {
                AppCompatCheckBox cb = new AppCompatCheckBox(helper.itemView.getContext());
                if (item.cacheUserSelected.contains(index)) {
                    cb.setChecked(true);
                }
                cb.setText(Html.fromHtml(s));
                cb.setTag(index);
                choiceListLayout.addView(cb);
                index++;
            }
        } else if (extra.question_type == QuestionType.SINGLE_CHOICE) {  // 单选
            // All radio buttons go into one RadioGroup so that only one can be checked. The group
            // is the only child of choiceListLayout, which is what collectSelection and
            // setChoiceEnabled look for at child 0.
            RadioGroup radioGroup = new RadioGroup(helper.itemView.getContext());
            int index = 0;
            for (String s : extra.option) {
                AppCompatRadioButton radioButton = new AppCompatRadioButton(helper.itemView.getContext());
                if (item.cacheUserSelected.contains(index)) {
                    radioButton.setChecked(true);
                }
                radioButton.setText(Html.fromHtml(s));
                radioButton.setTag(index);
                radioGroup.addView(radioButton);
                index++;
            }
            choiceListLayout.addView(radioGroup);
        }
        // This sets the answered or unanswered look first; the forbid_answer branch below then
        // overrides it.
        refreshSubmitButton(helper, item);
        TextView submit = helper.getView(R.id.choice_submit);
        // When answering is forbidden, the label depends on whether a selection was already
        // cached. The button and options are disabled, and no click listener is set in this
        // branch.
        if (item.forbid_answer) {
            if (item.cacheUserSelected.isEmpty()) {
                submit.setText(R.string.common_forbid_answer);
            } else {
                submit.setText(R.string.result_has_answered);
            }
            submit.setBackgroundResource(R.drawable.bg_shape_round_gray_background);
            submit.setEnabled(false);
            setChoiceEnabled(helper, item, false);
        } else {
            submit.setOnClickListener((v) -> {  // 提交
                Tracker.onClick(v);
                // A question with no options has nothing to collect.
                if (choiceListLayout.getChildCount() == 0) {
                    return;
                }
                collectSelection(extra, choiceListLayout, (selected, error) -> {
                    if (selected.isEmpty()) {
                        ToastUtils.showToastRes(R.string.result_please_select_option);
                        return;
                    }
                    // The button is disabled while the save is pending to block a second submit,
                    // and it is re-enabled only if the save fails.
                    submit.setEnabled(false);
                    List<String> op = new ArrayList<>();
                    // The cache is replaced with the new selection, so later binds check the same
                    // options again.
                    item.cacheUserSelected.clear();
                    for (Integer integer : selected) {
                        item.cacheUserSelected.add(integer);
                        // Each index becomes a letter: 0 becomes A and 2 becomes C. For example, a
                        // selection of [0, 2] gives the list ["A", "C"], which is joined into
                        // answer.data.
                        op.add(String.valueOf((char) ('A' + (integer))));
                    }
                    // The answer carries the question's question_id_v2 and knowledge_id together
                    // with the current user's id and avatar, so the saved message refers back to
                    // the question it answers.
                    NormalMsg msg = MsgCenter.newNormalMsg();
                    NormalExtra answer = new NormalExtra();
                    answer.question_answered = true;
                    answer.question_type = extra.question_type;
                    answer.data = TextUtils.join(VibrateUtils.xorDecode(""), op);
                    answer.uid = UserManager.getInstance().getUserId();
                    answer.avatar = UserManager.getInstance().getAvatar();
                    answer.question_id_v2 = extra.question_id_v2;
                    answer.knowledge_id = extra.knowledge_id;
                    msg.extra = answer;
                    // On success the item is marked answered and the button refresh also disables
                    // the options. On failure the user can try again, and a toast appears only
                    // when an error object was returned.
                    ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (result, error2) -> {
                        if (result && error2 == null) {
                            item.is_answered = true;
                            refreshSubmitButton(helper, item);
                        } else {
                            submit.setEnabled(true);
                            if (error2 != null) {
                                ToastUtils.showToast(error2.getMessage());
                            }
                        }
                    });
                });
            });
        }
    }

    /**
     * This walks the option views built by bindChoice. For single choice it expects a RadioGroup
     * at child 0, and for multiple choice it expects check boxes as direct children. Children of
     * any other type are skipped, and it does nothing for an empty layout or a message that is not
     * a NormalMsg.
     */
    private void setChoiceEnabled(@NonNull BaseViewHolder helper, MsgWrapper item, boolean enabled) {
        LinearLayout choiceListLayout = helper.getView(R.id.choice_list);
        if (choiceListLayout.getChildCount() == 0) {
            return;
        }
        NormalExtra extra;
        if (item.msg instanceof NormalMsg) {
            extra = ((NormalMsg) item.msg).extra;
        } else {
            return;
        }
        if (extra.question_type == QuestionType.SINGLE_CHOICE) {
            if (!(choiceListLayout.getChildAt(0) instanceof RadioGroup)) {
                return;
            }
            RadioGroup radioGroup = (RadioGroup) choiceListLayout.getChildAt(0);
            int cnt = radioGroup.getChildCount();
            for (int i = 0; i < cnt; i++) {
                if (!(radioGroup.getChildAt(i) instanceof AppCompatRadioButton)) {
                    continue;
                }
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(i);
                radioButton.setEnabled(enabled);
            }
        } else if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            int choiceCnt = choiceListLayout.getChildCount();
            for (int i = 0; i < choiceCnt; i++) {
                if (!(choiceListLayout.getChildAt(i) instanceof AppCompatCheckBox)) {
                    continue;
                }
                AppCompatCheckBox choiceBox = (AppCompatCheckBox) choiceListLayout.getChildAt(i);
                choiceBox.setEnabled(enabled);
            }
        }
    }

    /**
     * item.is_answered alone picks between the grey, disabled answered state and the active submit
     * state, and the options are enabled or disabled to match.
     */
    private void refreshSubmitButton(@NonNull BaseViewHolder helper, MsgWrapper item) {
        TextView submit = helper.getView(R.id.choice_submit);
        if (item.is_answered) {
            submit.setText(R.string.result_has_answered);
            submit.setBackgroundResource(R.drawable.bg_shape_round_gray_background);
            submit.setEnabled(false);
            setChoiceEnabled(helper, item, false);
        } else {
            submit.setText(R.string.common_submit_answer);
            submit.setBackgroundResource(R.drawable.bg_shape_round_background_selector);
            submit.setEnabled(true);
            setChoiceEnabled(helper, item, true);
        }
    }

    /**
     * The result is delivered through the callback on the same call, always with a null error. For
     * single choice it is the tag of the first checked button that has a tag, or an empty list
     * when none is checked. For multiple choice it is the child positions of the checked boxes;
     * for example, checking the second and fourth box gives [1, 3].
     */
    private void collectSelection(NormalExtra extra, LinearLayout choiceListLayout, ResultCallback<List<Integer>> callback) {
        if (extra.question_type == QuestionType.SINGLE_CHOICE) {
            // If the layout does not start with a RadioGroup, this returns without calling the
            // callback, so the submit click has no further effect.
            if (!(choiceListLayout.getChildAt(0) instanceof RadioGroup)) {
                return;
            }
            RadioGroup radioGroup = (RadioGroup) choiceListLayout.getChildAt(0);
            int cnt = radioGroup.getChildCount();
            int index = -1;
            for (int i = 0; i < cnt; i++) {
                if (!(radioGroup.getChildAt(i) instanceof AppCompatRadioButton)) {
                    continue;
                }
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(i);
                if (radioButton.isChecked()) {
                    if (radioButton.getTag() != null) {
                        index = (Integer) radioButton.getTag();
                        break;
                    }
                }
            }
            if (index == -1) {
                callback.onResult(Collections.emptyList(), null);
                return;
            }
            callback.onResult(Collections.singletonList(index), null);
        } else if (extra.question_type == QuestionType.MULTIPLE_CHOICE) {
            int choiceCnt = choiceListLayout.getChildCount();
            List<Integer> result = new ArrayList<>();
            for (int i = 0; i < choiceCnt; i++) {
                if (!(choiceListLayout.getChildAt(i) instanceof AppCompatCheckBox)) {
                    continue;
                }
                AppCompatCheckBox choiceBox = (AppCompatCheckBox) choiceListLayout.getChildAt(i);
                if (choiceBox.isChecked() && choiceBox.getTag() != null) {
                    result.add(i);
                }
            }
            callback.onResult(result, null);
        }
    }

    /**
     * The robot answer state on the wrapper takes priority over the message's flag_hidden. HIDE
     * shows the mask container with its hidden-answer notice instead of the content, and SHOW
     * shows the content. Only when neither state is set does flag_hidden decide.
     */
    private void bindRobotMask(@NonNull BaseViewHolder helper, MsgWrapper item) {
        NormalExtra extra = ((NormalMsg) item.msg).extra;

        // 窥探失败
        if (item.robotAnswerState == MsgWrapper.RobotAnswerState.HIDE) {
            helper.setGone(R.id.robot_mask_container, true);
            helper.setGone(R.id.msg_content_container, false);
            helper.setGone(R.id.robot_answer_hide, true);
            helper.setGone(R.id.robot_mask, false);
            return;
        }

        // 窥探成功
        if (item.robotAnswerState == MsgWrapper.RobotAnswerState.SHOW) {
            helper.setGone(R.id.msg_content_container, true);
            helper.setGone(R.id.robot_mask_container, false);
            return;
        }

        // A message that was never hidden shows its content directly.
        if (!extra.flag_hidden) {
            helper.setGone(R.id.msg_content_container, true);
            helper.setGone(R.id.robot_mask_container, false);
            return;
        }

        // The message is still hidden and has not been peeked at, so the mask and its peek button
        // are shown and the content stays hidden.
        helper.setGone(R.id.msg_content_container, false);
        helper.setGone(R.id.robot_answer_hide, false);
        helper.setGone(R.id.robot_mask_container, true);
        helper.setGone(R.id.robot_mask, true);

        helper.getView(R.id.robot_mask_button).setOnClickListener(v -> {
            Tracker.onClick(v);
            // nextInt(100) returns 0 to 99, and the 60 values from 0 to 59 count as success.
            Random rand = new Random();
            // 60%的概率窥探成功
            boolean succeed = rand.nextInt(100) < 60 ? true : false;
            if (succeed) {
                MsgCenter.sendSystemMessageText(roomId, App.getContext().getString(R.string.robot_steal_partner_answer_success));
                helper.setGone(R.id.robot_mask_container, false);
                helper.setGone(R.id.msg_content_container, true);
                // Success is stored both on the extra and on the wrapper. Failure only sets the
                // wrapper state, so flag_hidden stays true and later binds take the HIDE branch
                // before that flag is checked.
                extra.flag_hidden = false;
                item.robotAnswerState = MsgWrapper.RobotAnswerState.SHOW;
            } else {
                List<String> list = Arrays.asList(App.getContext().getResources().getStringArray(R.array.robot_steal_partner_answer_failure));
                // The first element of the returned list is sent as the failure system message.
                List<String> result = CommonUtils.pickRandomElement(list);
                MsgCenter.sendSystemMessageText(roomId, result.get(0));
                helper.setGone(R.id.robot_answer_hide, true);
                helper.setGone(R.id.robot_mask, false);
                item.robotAnswerState = MsgWrapper.RobotAnswerState.HIDE;
            }
        });
    }

    /**
     * Non-master messages from the companion id, shown in the student view, take the robot mask
     * path and skip the rest of this method. Other non-master messages have their content shown
     * and the robot mask hidden. Master messages skip both and go straight to the mask text.
     */
    private void bindMask(@NonNull BaseViewHolder helper, MsgWrapper item) {
        NormalExtra extra;
        if (item.msg instanceof NormalMsg) {
            extra = ((NormalMsg) item.msg).extra;
        } else {
            return;
        }
        if (extra == null) {
            return;
        }
        if (!extra.is_master) {
            if (isStudentView && ConstantDecoder.decode("").equals(extra.uid)) {
                helper.setGone(R.id.mask_view, false);
                bindRobotMask(helper, item);
                return;
            } else {
                helper.setGone(R.id.msg_content_container, true);
                helper.setGone(R.id.robot_mask_container, false);
            }
        }
        if (item.getMsgState() == MsgWrapper.STATE_HIDDEN_KNOWLEDGE) {
            helper.setText(R.id.mask_text, R.string.peep_content);
        } else if (item.getMsgState() == MsgWrapper.STATE_HIDDEN_REFERENCE_ANSWER) {
            helper.setText(R.id.mask_text, R.string.hide_reference_answer);
        } else {
            helper.setText(R.id.mask_text, "");
        }
        // The mask is shown for every state except STATE_SHOW, and the recording controls are
        // disabled while the mask is up.
        boolean flagHide = item.getMsgState() != MsgWrapper.STATE_SHOW;
        helper.setGone(R.id.mask_view, flagHide);
        RecordView recordView = helper.getView(R.id.record_view);
        if (recordView != null) {
            recordView.setControlEnabled(!flagHide);
        }

        // If the message being masked owns the current playback, playback is stopped so that
        // hidden audio does not keep playing.
        if (flagHide && ManagerRegistry.getRecordPresenter().isPlaying()) {
            if (ManagerRegistry.getRecordPresenter().isOwnerTag(item.msg.getId())) {
                ManagerRegistry.getRecordPresenter().stop();
            }
        }
    }

    /**
     * The extra is bound without the text view, and Glide loads extra.data as the image source.
     * The same placeholder is used while loading and on error, and the result goes to an
     * ImageSizeTarget built with this adapter, the view, the extra and the message.
     */
    private void bindImage(@NonNull BaseViewHolder helper, NormalMsg msg, MsgWrapper item) {
        NormalExtra extra = msg.extra;
        bindExtra(helper, extra, item, false);

        ImageView image = helper.getView(R.id.image_content);
        if (image == null) {
            return;
        }

        Glide.with(App.getContext()).load(extra.data)
                .placeholder(R.drawable.icon_image_place_holder)
                .error(R.drawable.icon_image_place_holder)
                .into(new ImageSizeTarget(this, image, extra, msg));
    }

    /**
     * The text content is bound first, then the RecordView is given the duration, message id,
     * room, local path, remote source, auto-play flag and sender before it attaches the player.
     * The alternate playing icons are used only for master messages outside the student view.
     */
    private void bindVoice(@NonNull BaseViewHolder helper, NormalMsg msg, MsgWrapper item) {
        NormalExtra extra = msg.extra;
        bindExtra(helper, extra, item, true);

        RecordView recordView = helper.getView(R.id.record_view);
        recordView.setDuration(extra.audio_duration)
                .setTagId(msg.getId())
                .setRoomId(roomId)
            .setFilePath(extra.audio_path)
            .setRemoteSource(extra.attachmentId, extra.attachSign)
            .setAutoSkip(extra.auto_play)
            .setSenderId(extra.uid);
        recordView.setPlayingIcons(extra.is_master && !isStudentView)
            .attachPlayer();
    }

    /**
     * The bubble background applies only to received text and image rows. The current user gets
     * the send background, the companion id gets the v2 receive background and any other sender
     * gets the plain receive background.
     */
    private void bindExtra(@NonNull BaseViewHolder helper, NormalExtra extra, MsgWrapper item, boolean textContentVisible) {
        if ((helper.getItemViewType() == MsgWrapper.TYPE_RECEIVE_TEXT) || helper.getItemViewType() == MsgWrapper.TYPE_RECEIVE_IMAGE) {
            LinearLayout layout = helper.getView(R.id.msg_content_container);
            if (ManagerRegistry.getResourceProvider().isCurrentUser(extra.uid)) {
                layout.setBackgroundResource(R.drawable.bg_shape_send_background);
            } else if (VibrateUtils.xorDecode("").equals(extra.uid)) {
                layout.setBackgroundResource(R.drawable.bg_shape_receive_background_v2);
            } else {
                layout.setBackgroundResource(R.drawable.bg_shape_receive_background);
            }
        }
        if (textContentVisible) {
            TextView content = helper.getView(R.id.msg_content);
            // Outside the student view, master text is clickable and opens the reference dialog
            // for the message.
            if (extra.is_master && !isStudentView) {
                CommonUtils.setHtmlTextWithClick(content, extra.data, bubbleWidth, true, v -> {
                    Tracker.onClick(v);
                    openReferenceFragment(extra, v);
                });
            } else {
                CommonUtils.setHtmlText(content, extra.data, bubbleWidth, true);
            }
        }
        if (!extra.is_master) {
            boolean isCompanion = false;
            if (isStudentView && ConstantDecoder.decode("").equals(extra.uid)) {
                isCompanion = true;
            }

            helper.setText(R.id.msg_name, extra.nick_name);
            // The name is hidden for the companion and shown for other senders.
            helper.setGone(R.id.msg_name, !isCompanion);
            TextView label = helper.getView(R.id.msg_label);
            // The teacher check comes first, so a teacher label wins over the companion label.
            if (ManagerRegistry.getResourceProvider().isTeacher(extra.uid)) {
                label.setText(App.getContext().getString(R.string.label_teacher));
                label.setBackgroundResource(R.drawable.bg_shape_label_teacher_background);
                label.setVisibility(View.VISIBLE);
            } else if (isCompanion) {
                label.setText(App.getContext().getString(R.string.label_companion));
                label.setBackgroundResource(R.drawable.bg_shape_label_teacher_background);
                label.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the label's space in the layout, which GONE would not.
                label.setVisibility(View.INVISIBLE);
            }
            if (isCompanion) {
                // The companion's avatar comes from RobotManagerUtils, looked up with a key built
                // from the knowledge id and question id, and not from extra.avatar.
                String keyPart = String.format(VibrateUtils.xorDecode(""), extra.knowledge_id, extra.question_id_v2);
                String key = RobotManagerUtils.getInstance().getAvatarUrl(keyPart);
                ImageLoader.load(helper.<ImageView>getView(R.id.msg_avatar), key);
            } else {
                ImageLoader.load(helper.<ImageView>getView(R.id.msg_avatar), extra.avatar);
            }
        }
        if (extra.is_master) {
            helper.setText(R.id.master_label, extra.master_label);
            // 保证不出现空白信息栏
            if (!hasInformation(helper, extra)) {
                hideInformation(helper, extra);
            } else {
                bindInformation(helper, extra, item);
            }
            // 增加学生端展示的知识点内容
            if (isStudentView) {
                if (extra.is_knowledge && !TextUtils.isEmpty(extra.knowledge_title)) {  // 知识点标题
                    helper.setText(R.id.knowledge_title, extra.knowledge_title);
                    helper.setGone(R.id.knowledge_title, true);
                } else {
                    helper.setGone(R.id.knowledge_title, false);
                }
                if (!TextUtils.isEmpty(extra.label)) {  // 知识点标签
                    helper.setText(R.id.label, App.getContext().getString(R.string.review_label_format, extra.label));
                    helper.setGone(R.id.label, true);
                } else {
                    helper.setGone(R.id.label, false);
                }
                RobotAvatarGroup group = helper.getView(R.id.robot_avatar_group);
                // The robot avatars appear only on the message whose id equals masterMessageId,
                // and only while prompts are enabled. Every other row calls stopRefresh before
                // hiding the group, so a recycled row does not keep refreshing.
                if (item.msg.getId().equals(RobotManagerUtils.getInstance().masterMessageId) && PreferenceStore.isPromptEnabledDefault()) {
                    group.setVisibility(View.VISIBLE);
                    group.loadRobots(extra.knowledge_id, extra.question_id_v2);
                } else {
                    group.stopRefresh();
                    group.setVisibility(View.GONE);
                }
                helper.getView(R.id.img_menu).setOnClickListener(v -> {
                    Tracker.onClick(v);
                    RobotSettingPopMenu.getInstance()
                            .setMenuType(mode)
                            .setCallback((result, error) -> {
                                // Any settings change reported by the menu redraws every row.
                                notifyDataSetChanged();
                            }).show(v, roomId, (result, error) -> {
                                openReferenceFragment(extra, v);
                    });
                });
            }
        }
    }

    /**
     * The material type follows the message flags, checked in order: knowledge gives 1, question
     * gives 3 and reference gives 2. For example, a message that is both a question and a
     * reference opens type 3. Nothing opens if no flag is set or the view's activity is not a
     * FragmentActivity.
     */
    private void openReferenceFragment(NormalExtra extra, View sender) {
        if (!extra.is_master) {
            return;
        }
        Activity activity = CommonUtils.findActivity(sender);
        if (activity instanceof FragmentActivity) {
            int materialType = 0;
            if (extra.is_knowledge) { // 知识点
                materialType = 1;
            } else if (extra.is_question) {
                materialType = 3;
            } else if (extra.is_reference) {
                materialType = 2;
            }
            if (materialType == 0) {
                return;
            }
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            QuickFeedbackFragment.showDialogWithArgs(manager, extra.subject_id, extra.knowledge_id, extra.question_id_v2, materialType);
        }
    }

    /**
     * 消息体是否包含Information/Hint
     */
    private boolean hasInformation(@NonNull BaseViewHolder helper, NormalExtra extra) {
        // Only master question messages can carry the information bar, and the row layout must
        // contain the split view.
        if (!(extra.is_master && extra.is_question)) {
            return false;
        }
        View split = helper.getView(R.id.split);
        if (split == null) {
            return false;
        }
        // Either non-empty information or a non-empty hint is enough.
        return !TextUtils.isEmpty(extra.information) || !TextUtils.isEmpty(extra.hint);
    }

    /**
     * 隐藏
     */
    private void hideInformation(@NonNull BaseViewHolder helper, NormalExtra extra) {
        if (!extra.is_master) {
            return;
        }
        View split = helper.getView(R.id.split);
        if (split == null) {
            return;
        }
        // The text is also cleared so a recycled row does not keep the previous message's
        // information.
        helper.setGone(R.id.split, false);
        helper.setGone(R.id.information, false);
        helper.setText(R.id.information, null);
        helper.setGone(R.id.show_information_container, false);
    }

    /**
     * Information is preferred over the hint when both are present. The text stays on one line
     * until item.is_expand_msg is set, and the expand button's label matches whichever text is
     * shown.
     */
    private void bindInformation(@NonNull BaseViewHolder helper, NormalExtra extra, MsgWrapper item) {
        if (!hasInformation(helper, extra)) {
            return;
        }
        helper.setGone(R.id.split, true);
        helper.setGone(R.id.information, true);
        TextView informationView = helper.getView(R.id.information);
        if (item.is_expand_msg) {
            informationView.setMaxLines(Integer.MAX_VALUE);
        } else {
            informationView.setMaxLines(1);
        }
        if (!TextUtils.isEmpty(extra.information)) {
            CommonUtils.setHtmlTextWithClick(informationView, extra.information, bubbleWidth, true, v -> onInformationClick(extra, v));
        } else if (!TextUtils.isEmpty(extra.hint)) {
            CommonUtils.setHtmlTextWithClick(informationView, extra.hint, bubbleWidth, true, v -> onHintClick(extra, v));
        }
        if (item.is_expand_msg) {
            helper.setGone(R.id.show_information_container, false);
            helper.setGone(R.id.show_analysis, false);
        } else {
            if (!TextUtils.isEmpty(extra.information)) {
                helper.setText(R.id.show_analysis, R.string.remind_show_all_information);
            } else {
                helper.setText(R.id.show_analysis, R.string.remind_show_hint);
            }
            helper.setGone(R.id.show_information_container, true);
            ConstraintLayout clShowAnalysis = helper.getView(R.id.show_information_container);
            // The click listener is set on every collapsed bind, so it always holds the current
            // item and holder.
            clShowAnalysis.setOnClickListener(v -> onExpandClick(clShowAnalysis, item, helper, v));
        }
    }

    private void onInformationClick(NormalExtra extra, View view) {
        Tracker.onClick(view);
        openReferenceFragment(extra, view);
    }

    private void onHintClick(NormalExtra extra, View view) {
        Tracker.onClick(view);
        openReferenceFragment(extra, view);
    }

    /**
     * Setting item.is_expand_msg keeps the row expanded on later binds. The fragment's hints are
     * turned off, and a watch-hint message is sent to the room only when prompts are not enabled.
     */
    private void onExpandClick(ConstraintLayout clShowAnalysis, MsgWrapper item, BaseViewHolder helper, View view) {
        Tracker.onClick(view);
        if (fragment != null) {
            fragment.hintEnabled = false;
        }
        clShowAnalysis.setVisibility(View.GONE);
        item.is_expand_msg = true;
        TextView informationView = helper.getView(R.id.information);
        informationView.setMaxLines(Integer.MAX_VALUE);
        if (!PreferenceStore.isPromptEnabled()) {
            MsgCenter.sendWatchHint(roomId);
        }
    }
    
    /**
     * System messages show extra.data as plain text, with no sender details and no mask.
     */
    private void bindSystemMsg(@NonNull BaseViewHolder helper, SystemMsg msg) {
        helper.setText(R.id.msg_content, msg.extra.data);
    }
}
