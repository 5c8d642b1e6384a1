/*
 * Runs the screen of one learning room. On first creation it starts ChatMsgService, and it listens
 * to the service while its view exists. Each incoming message becomes a list row, or, for a system
 * message, a UI change chosen by event_type. Typed text, selected option letters and recognised
 * speech all become NormalMsg objects through newMessage, which copies the current question's ids,
 * and are handed to the message manager's saveMessage. Rows are kept in items, and messageIds
 * drops repeated ids. scrolledToBottom decides whether a new row scrolls the list or shows the
 * new-message tip.
 */
package com.melrivik.android.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;
import com.melrivik.android.R;
import com.melrivik.android.adapter.ChatMessageAdapter;
import com.melrivik.android.adapter.OptionAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.model.msg.type.VoiceType;
import com.melrivik.android.model.msg.wrapper.MsgWrapper;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.JsonUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.keyboard.KeyboardPopup;
import com.melrivik.android.widget.ChatInputEditText;
import com.melrivik.android.widget.InputActionListener;
import com.melrivik.android.widget.VoiceRecordButton;
import com.melrivik.android.widget.record.RecordWaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The learning room: the room's messages (through ChatMsgService, which it starts), the text input, the press-to-talk
 * button whose speech is recognised and sent, and the options of the current choice question when the room opens
 * them for answering from the input.
 */
public class ChatFragment extends BaseFragment implements MessageListener {
    private static final String ARG_MATCH = "match";

    private OnlineMatch match;
    RecyclerView recyclerView;
    /**
     * The adapter's backing list, shared by reference. addItem appends to it and tells the adapter
     * the new position.
     */
    final List<MsgWrapper> items = new ArrayList<>();
    /**
     * Ids already shown. A message with a null id skips this check, so such messages are never
     * filtered as repeats.
     */
    private final HashSet<String> messageIds = new HashSet<>();
    private ChatMessageAdapter adapter;
    /**
     * True while the user follows the bottom of the list. scrollToBottom sets it, and addItem
     * reads it to choose between scrolling and showing newMessageTip.
     */
    boolean scrolledToBottom = true;
    /** False once the learner opened a hint of the current question. */
    public boolean hintEnabled = true;

    /** The recording panel's show animation (AnimationEndCallback) and the send animation (AnimatorEndListener). */
    boolean animationDone;
    boolean animating;
    boolean isAnimating;
    /**
     * Set when a send starts and cleared in onSent on failure, so repeated taps are ignored while
     * saveMessage is pending.
     */
    boolean isSending;
    /** The recording panel, hidden by ViewHidingAnimatorListener. */
    View animatedView;

    private ChatInputEditText inputView;
    private VoiceRecordButton voiceButton;
    private RecordWaveView waveView;
    private TextView countDownView;
    private TextView progressView;
    private View newMessageTip;
    private RecyclerView optionList;
    private OptionAdapter optionAdapter;
    private KeyboardPopup keyboardPopup;

    /** The latest question the teacher asked. */
    private NormalExtra question;
    /**
     * Knowledge ids of the current round, set by event_type 24. It stays empty before that, so
     * hasProgress is false and showProgress does nothing.
     */
    private List<String> roundKnowledgeIds = Collections.emptyList();
    private boolean recording;
    /**
     * recordStart is set on press, so stopRecording can compute recordDuration in milliseconds.
     */
    private long recordStart;
    private int recordDuration;
    /**
     * The latest text from onRecognizing. It is cleared on each press and sent by onRecognized.
     */
    private String recognizedText;

    /**
     * The match travels as a Serializable argument, so onCreate can read it back after the
     * fragment is recreated.
     */
    public static ChatFragment newInstance(OnlineMatch match) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH, match);
        fragment.setArguments(args);
        return fragment;
    }

    /** Whether a round has started in this room, so that leaving it reports the subject's progress. */
    public boolean hasProgress() {
        return !roundKnowledgeIds.isEmpty();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        match = (OnlineMatch) requireArguments().getSerializable(ARG_MATCH);
        // The service is started only on a fresh creation, so a recreated fragment does not start
        // the room a second time.
        if (savedInstanceState == null) {
            ChatMsgService.start(requireContext(), match);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ChatMessageAdapter(items)
                .setFragment(this)
                .setRoomId(match.room_id)
                .setMode(match.isSingleMode() ? ModeConstants.MODE_SINGLE : ModeConstants.MODE_MULTI)
                .setResultCallback((uid, e) -> scrollToBottomIfFollowing());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LastItemScrollListener(this));

        newMessageTip = view.findViewById(R.id.new_msg_tip);
        newMessageTip.setOnClickListener(v -> {
            Tracker.onClick(v);
            scrollToBottom();
        });
        countDownView = view.findViewById(R.id.count_down);
        progressView = view.findViewById(R.id.progress_text);
        optionList = view.findViewById(R.id.option_list);
        optionList.setLayoutManager(new LinearLayoutManager(requireContext()));

        inputView = view.findViewById(R.id.chat_input);
        // A taller input covers the last rows, so each height change scrolls the list down.
        inputView.setOnHeightChangeListener(this::scrollToBottom);
        view.findViewById(R.id.btn_send).setOnClickListener(this::onSendClick);

        animatedView = view.findViewById(R.id.record_panel);
        voiceButton = view.findViewById(R.id.btn_voice_record);
        LottieAnimationView loadingView = view.findViewById(R.id.loading_progress);
        loadingView.setFontAssetDelegate(new BoldFontAssetDelegate(this));
        voiceButton.setOnPressedListener(new InputActionListener() {
            @Override
            public void onRelease() {
                stopRecording();
            }

            @Override
            public void onPress() {
                startRecording();
            }
        });

        keyboardPopup = new KeyboardPopup(requireActivity());
        keyboardPopup.setListener((height, orientation) -> {
            // Only an open keyboard, reported as a positive height, scrolls the list; a closing
            // keyboard leaves the position alone.
            if (height > 0) scrollToBottom();
        });
        // The popup is shown from a posted task, so it is created only once the view is attached
        // to the window.
        view.post(keyboardPopup::show);

        // Both collections are cleared before the listener is added. Messages delivered to a
        // recreated view then start from an empty list and are not rejected as repeats of the old
        // view's rows.
        items.clear();
        messageIds.clear();
        ChatMsgService.addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatMsgService.removeListener(this);
        keyboardPopup.close();
        if (waveView != null) waveView.stopAnimation();
        // An active recording is cancelled so that the speech service stops while the view is
        // gone.
        if (recording) {
            recording = false;
            ManagerRegistry.getSpeechService().cancelAll();
        }
    }

    @Override
    public void onMessage(BaseMsg msg) {
        // messageIds.add returns false for an id it has seen, so this one call both records the id
        // and filters the repeat.
        if (getView() == null || (msg.getId() != null && !messageIds.add(msg.getId()))) {
            return;
        }
        if (msg instanceof NormalMsg) {
            NormalMsg normalMsg = (NormalMsg) msg;
            if (normalMsg.extra == null) return;
            // A master question becomes the question that answers are tied to in newMessage and
            // that showOptions reads; hints are re-enabled for it.
            if (normalMsg.extra.is_master && normalMsg.extra.is_question) {
                question = normalMsg.extra;
                hintEnabled = true;
            }
            MsgWrapper item = MsgWrapper.create(msg);
            addItem(item);
            // Only teacher messages with no attachment and no audio yet go to readAloud.
            if (normalMsg.extra.is_master && !normalMsg.extra.hasAttachment() && TextUtils.isEmpty(normalMsg.extra.audio_path)) {
                readAloud(item);
            }
        } else if (msg instanceof SystemMsg && ((SystemMsg) msg).extra != null) {
            handleSystemMsg((SystemMsg) msg);
        }
    }

    private void handleSystemMsg(SystemMsg msg) {
        SystemExtra extra = msg.extra;
        // Each listed event_type maps to one UI action, and other values are ignored. Cases 0 and
        // 18 add a row only when data is non-empty.
        switch (extra.event_type) {
            case 0:   // a notice
            case 18:  // someone left
                if (!TextUtils.isEmpty(extra.data)) addItem(MsgWrapper.create(msg));
                break;
            case 1:
                ManagerRegistry.getRecordPresenter().startBackgroundMusic();
                break;
            case 2:
                ManagerRegistry.getRecordPresenter().stopBackgroundMusic();
                break;
            case 3:
                inputView.unlock();
                break;
            case 4:
                inputView.lock(ChatInputEditText.LOCK_NO_ANSWER);
                break;
            case 49:
                showOptions();
                break;
            case 6:
                hideOptions();
                break;
            case 8:
            case 9:
                // Event 8 hides and event 9 shows the knowledge rows whose knowledge_id matches
                // the event's id.
                setKnowledgeState(extra.knowledge_id, extra.event_type == 8
                        ? MsgWrapper.STATE_HIDDEN_KNOWLEDGE : MsgWrapper.STATE_SHOW);
                break;
            case 28:
            case 37:
                // Event 28 hides and event 37 shows every reference row.
                setReferenceState(extra.event_type == 28
                        ? MsgWrapper.STATE_HIDDEN_REFERENCE_ANSWER : MsgWrapper.STATE_SHOW);
                break;
            case 11:
                showCountDown(extra.data);
                break;
            case 16:
                // Flags every choice row so the adapter stops taking answers on it, then redraws
                // the whole list.
                for (MsgWrapper item : items) {
                    if (item.getItemType() == MsgWrapper.TYPE_RECEIVE_CHOICE) item.forbid_answer = true;
                }
                adapter.notifyDataSetChanged();
                break;
            case 24:
                // A new round: its knowledge ids are parsed and progress restarts at zero, for
                // example 0 of 5 when five ids arrive.
                roundKnowledgeIds = parseList(extra.data, new StringListTypeToken(this));
                showProgress(0);
                break;
            case 40:
                List<Knowledge> learned = parseList(extra.data, new KnowledgeListTypeToken(this));
                // Only the count of learned items matters here: three parsed items in a round of
                // five show 3 of 5.
                showProgress(learned.size());
                break;
            case 2000:  // caught up with the room's history
                scrollToBottom();
                break;
        }
    }

    /**
     * Gson needs the TypeToken to keep the element type. Empty JSON, a null result and a parse
     * failure all return an empty list, so callers use the result without a null check.
     */
    private <T> List<T> parseList(String json, TypeToken<List<T>> token) {
        if (TextUtils.isEmpty(json)) return Collections.emptyList();
        try {
            List<T> list = JsonUtils.fromJson(json, token.getType());
            return list == null ? Collections.<T>emptyList() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    private void addItem(MsgWrapper item) {
        items.add(item);
        // After the add, the new row sits at items.size() - 1, so only that position is notified.
        adapter.notifyItemInserted(items.size() - 1);
        if (scrolledToBottom) {
            scrollToBottom();
        } else {
            // When the user has scrolled up, the list stays where it is and the tip offers the
            // jump instead.
            newMessageTip.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToBottomIfFollowing() {
        if (scrolledToBottom) scrollToBottom();
    }

    private void scrollToBottom() {
        // An empty list would give position -1, so the method returns before scrolling.
        if (recyclerView == null || items.isEmpty()) return;
        recyclerView.scrollToPosition(items.size() - 1);
        scrolledToBottom = true;
        onScrolledToBottom();
    }

    void onScrolledToBottom() {
        newMessageTip.setVisibility(View.GONE);
    }

    private void setKnowledgeState(String knowledgeId, int state) {
        for (MsgWrapper item : items) {
            NormalExtra extra = item.msg instanceof NormalMsg ? ((NormalMsg) item.msg).extra : null;
            // TextUtils.equals treats two nulls as equal, so a null knowledgeId matches knowledge
            // rows that have no id.
            if (extra != null && extra.is_knowledge && TextUtils.equals(knowledgeId, extra.knowledge_id)) {
                item.setMsgState(state);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setReferenceState(int state) {
        for (MsgWrapper item : items) {
            if (item.msg instanceof NormalMsg && ((NormalMsg) item.msg).extra.is_reference) {
                item.setMsgState(state);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showCountDown(String data) {
        int seconds;
        try {
            // Data that is not a number leaves the countdown as it was. Zero or below hides the
            // view but still updates its text; "30" shows 30 seconds.
            seconds = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            return;
        }
        countDownView.setVisibility(seconds > 0 ? View.VISIBLE : View.GONE);
        countDownView.setText(getString(R.string.chat_count_down_format, seconds));
    }

    private void showProgress(int learned) {
        // Without a round there is no total, so event 40 arriving before event 24 changes nothing.
        if (roundKnowledgeIds.isEmpty()) return;
        progressView.setText(getString(R.string.chat_progress_format, learned, roundKnowledgeIds.size()));
    }

    /** Speech for a teacher's message that came without any: read aloud when the message asks for it. */
    private void readAloud(MsgWrapper item) {
        NormalExtra extra = ((NormalMsg) item.msg).extra;
        // The callback can arrive after rows change or the view is gone, so the row is looked up
        // again in items. An empty audio_path means no speech was produced.
        ManagerRegistry.getResourceProvider().uploadMsgFile((NormalMsg) item.msg, VoiceType.VOICE_FEMALE_1, (ok, e) -> {
            int position = items.indexOf(item);
            if (getView() == null || position < 0 || TextUtils.isEmpty(extra.audio_path)) return;
            adapter.notifyItemChanged(position);
            if (extra.auto_play) {
                // With auto_play set, playback starts at once, tagged with the message id as its
                // owner.
                ManagerRegistry.getRecordPresenter().setOwnerTag(item.msg.getId())
                        .setFileName(extra.audio_path)
                        .setDuration(extra.audio_duration)
                        .playOrPause();
            }
        });
    }

    private void showOptions() {
        // A question with options is required, so event 49 arriving before any question does
        // nothing.
        if (question == null || question.option.isEmpty()) return;
        // The options are copied into a new list for the adapter.
        optionAdapter = new OptionAdapter(R.layout.item_option_layout, new ArrayList<>(question.option));
        // question_type 2 uses selection mode 2, and every other type uses mode 1.
        optionAdapter.setSelectionMode(question.question_type == 2 ? 2 : 1);
        optionAdapter.setOnItemClickListener((a, v, position) -> optionAdapter.toggleSelection(position));
        optionList.setAdapter(optionAdapter);
        optionList.setVisibility(View.VISIBLE);
        // The input is locked while options are shown, and a non-null optionAdapter makes
        // onSendClick send the selected letters instead of typed text.
        inputView.lock(ChatInputEditText.LOCK_SELECT_OPTION);
    }

    private void hideOptions() {
        // Setting optionAdapter to null switches onSendClick back to typed text.
        optionAdapter = null;
        optionList.setVisibility(View.GONE);
        inputView.unlock();
    }

    private NormalMsg newMessage(String text) {
        NormalMsg msg = MsgCenter.newNormalMsg();
        NormalExtra extra = new NormalExtra();
        extra.data = text;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        extra.avatar = UserManager.getInstance().getAvatar();
        // Without a current question, the message carries no subject, knowledge or question ids.
        if (question != null) {
            extra.subject_id = question.subject_id;
            extra.knowledge_id = question.knowledge_id;
            extra.question_id_v2 = question.question_id_v2;
        }
        msg.extra = extra;
        return msg;
    }

    private void onSendClick(View v) {
        Tracker.onClick(v);
        if (isSending) return;
        NormalMsg msg;
        if (optionAdapter != null) {
            if (optionAdapter.getSelectedCount() == 0) {
                ToastUtils.showToastRes(R.string.result_please_select_option);
                return;
            }
            msg = newMessage(optionAdapter.getSelectedLetters());
            // The answer is marked as answering the current question and carries its type; the
            // letters come from the adapter's selection.
            msg.extra.question_answered = true;
            msg.extra.question_type = question.question_type;
        } else {
            // Input made only of whitespace trims to empty and is not sent.
            String text = inputView.getInputString().trim();
            if (TextUtils.isEmpty(text)) return;
            msg = newMessage(text);
        }
        isSending = true;
        ManagerRegistry.getMessageManager().saveMessage(match.room_id, msg, this::onSent);
    }

    /**
     * A null or false result re-enables sending and shows the error if there is one. On success,
     * the option panel closes, and the input fades out over 150 ms before it is cleared and set
     * back to full opacity.
     */
    private void onSent(Boolean ok, Exception e) {
        if (ok == null || !ok) {
            isSending = false;
            if (e != null) ToastUtils.showToast(e.getMessage());
            return;
        }
        if (optionAdapter != null) hideOptions();
        isAnimating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(inputView, View.ALPHA, 1f, 0f).setDuration(150);
        animator.addListener(new AnimatorEndListener(this, (r, er) -> {
            inputView.setText("");
            inputView.setAlpha(1f);
        }));
        animator.start();
    }

    /** The finger is down and the microphone allowed: records, showing the voice's level, and recognises. */
    private void startRecording() {
        // A second press while recording is ignored.
        if (recording) return;
        // The wave view stub is inflated on the first recording and reused after that.
        if (waveView == null) {
            waveView = (RecordWaveView) ((ViewStub) animatedView.findViewById(R.id.record_wave_stub)).inflate();
        }
        recording = true;
        recordStart = System.currentTimeMillis();
        recognizedText = null;
        // Any playing message audio is stopped before the microphone opens.
        ManagerRegistry.getRecordPresenter().stop();
        animatedView.setTag(recordStart);
        animatedView.setAlpha(0f);
        animatedView.setVisibility(View.VISIBLE);
        animating = true;
        animationDone = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView, View.ALPHA, 0f, 1f).setDuration(150);
        animator.addListener(new AnimationEndCallback(this, (r, e) -> waveView.startAnimation()));
        animator.start();
        // Three callbacks: partial text goes to onRecognizing, volume levels are posted to the
        // wave view, and the final result goes to onRecognized.
        ManagerRegistry.getSpeechService().recognize(this::onRecognizing,
                (level, e) -> waveView.post(() -> waveView.setVolumeLevel(level)),
                this::onRecognized);
    }

    /** The finger is up: stops the recording; its recognition then ends in onRecognized. */
    private void stopRecording() {
        if (!recording) return;
        recording = false;
        // Elapsed time in milliseconds; a press at 10000 and a release at 12500 give 2500.
        recordDuration = (int) (System.currentTimeMillis() - recordStart);
        ManagerRegistry.getSpeechService().cancelAll();
        waveView.stopAnimation();
        // The fade starts from the current alpha, so a release during the show animation fades out
        // from where it is instead of jumping to full opacity.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView, View.ALPHA, animatedView.getAlpha(), 0f).setDuration(150);
        animator.addListener(new ViewHidingAnimatorListener(this));
        animator.start();
    }

    private void onRecognizing(String text, Exception e) {
        // A recognition error ends the press as if the finger had been lifted.
        if (e != null) {
            ToastUtils.showToast(e.getMessage());
            stopRecording();
            voiceButton.completePress();
            return;
        }
        recognizedText = text;
    }

    private void onRecognized(Boolean ok, Exception e) {
        voiceButton.completePress();
        List<File> files = ManagerRegistry.getSpeechService().listFiles();
        // Nothing is sent without a view, a successful result, some text and at least one recorded
        // file. The last file in listFiles is taken as this recording's audio.
        if (getView() == null || ok == null || !ok || TextUtils.isEmpty(recognizedText) || files.isEmpty()) {
            return;
        }
        NormalMsg msg = newMessage(recognizedText);
        msg.extra.audio_path = files.get(files.size() - 1).getAbsolutePath();
        msg.extra.audio_duration = recordDuration;
        ManagerRegistry.getMessageManager().saveMessage(match.room_id, msg, (sent, error) -> {
            // Only a failed save that carries an error shows a toast, and the toast is posted to
            // the main thread through AppExecutors.
            if ((sent == null || !sent) && error != null) {
                AppExecutors.runOnMainThread(() -> ToastUtils.showToast(error.getMessage()));
            }
        });
    }
}
