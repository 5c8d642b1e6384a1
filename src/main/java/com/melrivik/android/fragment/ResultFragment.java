/*
 * Shows the score screen after a round: it builds per-question scores for the current user from
 * the arguments, submits progress, then fills the score list, avatar, progress bar, star rating
 * and crown. onViewCreated clears the current room, reads the match, registers for messages and
 * calls bindViews before submitResult, because the submit callbacks draw into views that bindViews
 * looks up. Submission takes one of two paths: a stage score when the match has a test stage,
 * otherwise a sync of per-knowledge levels and wrong questions followed by a progress count. An
 * allowed user gets a 60-second "one more" countdown that starts the next single round or re-opens
 * the room and tells the other members.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.adapter.ScoreDetailAdapter;
import com.melrivik.android.common.text.codec.StringDecoder;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.couchdb.WrongQuestion;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.LearnedKnowledgeResult;
import com.melrivik.android.model.learn.Question;
import com.melrivik.android.model.learn.ScoreResult;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.RoomEnterManager;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import per.wsj.library.AndRatingBar;

/**
 * 结果页
 */
@Deprecated
public class ResultFragment extends BaseFragment implements MessageListener {

    public static final String EXTRA_SCORE = LearnedKnowledgeResult.decodeString("");
    public static final String EXTRA_ONLINE_MATCH = StringDecoder.decode("");
    private ProgressBar scoreProgress;
    private RecyclerView scoreRecycler;
    private AndRatingBar rateBar;
    private ImageView winnerCrown;
    private TextView progressText;
    private CircleImageView avatarView;
    private TextView oneMoreView;
    /**
     * Read from the arguments in onViewCreated; submitResult, bindViews and the click handlers
     * take the room id, owner, subject and round number from it.
     */
    private OnlineMatch match;
    /**
     * Set in bindViews; used to report how many seconds the user stayed on this screen.
     */
    private long startTime;
    /**
     * Seconds left on the one more button; reset to 60 in bindViews and lowered by one on each run
     * of countDownRunnable.
     */
    private int countDown = 60;
    /**
     * Runs countDownRunnable; its pending posts are removed in onDestroy so the countdown stops
     * with the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Copied from the match in bindViews; decides whether one more starts a new single round or
     * recreates a multi-player room.
     */
    private boolean singleMode;

    /**
     * Both objects go into the arguments as Serializable, so they survive recreation of the
     * fragment.
     */
    public static ResultFragment newInstance(OnlineMatch match, ScoreResultFinal score) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(LearnedKnowledgeResult.decodeString(""), match);
        args.putSerializable(StringDecoder.decode(""), score);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 清除 roomId 标识
        UserManager.getInstance().setCurrentRoomId(null);
        if (getArguments() == null) {
            // 完全没有数据, 直接结束这个界面.
            CommonUtils.finishSafely(requireActivity());
            return;
        }

        match = (OnlineMatch) getArguments().getSerializable(LearnedKnowledgeResult.decodeString(""));
        // Registered before any result arrives so a restart message from the room owner is not
        // missed; removed again in onDestroy.
        ManagerRegistry.getMessageManager().addListener(this);
        // bindViews must run before submitResult, since the submit callbacks write into the views
        // it finds and it records the start time used by the stay-time reports.
        bindViews(view);
        submitResult();

        if(!UserManager.getInstance().hasShownTip()){
            UserManager.getInstance().setShownTip(true);
        }

        ManagerRegistry.getRecordPresenter().playSound(StringDecoder.decode(""));
    }

    /**
     * The early returns before the dialog leave the screen without scores; a missing subject is
     * the only case here that shows an error and closes the screen.
     */
    private void submitResult() {
        if(match == null){
            return;
        }
        String roomId = match.room_id;
        if(TextUtils.isEmpty(roomId)){
            return;
        }

        String uid = UserManager.getInstance().getUserId();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        assert getArguments() != null;
        ScoreResultFinal scoreResult = (ScoreResultFinal) getArguments()
                .getSerializable(LearnedKnowledgeResult.decodeString(""));
        if (scoreResult == null || scoreResult.mKnowledgeList == null || scoreResult.mKnowledgeList.isEmpty()) {
            return;
        }

        // One detail per question that has text, scored 0 unless the current user has a matching
        // answer.
        List<ScoreResult.ScoreDetail> scoreDetails = buildScoreDetails(uid, scoreResult);
        // 总分
        double score = calculateScore(uid, scoreResult);
        // 星级
        int rate = CommonUtils.getScoreLevel(score);
        // The star rate comes from the average over every question, so unanswered questions lower
        // it.
        ScoreResult result = new ScoreResult();
        result.rate = rate;
        result.avatar = UserManager.getInstance().getAvatar();
        result.score_detail = scoreDetails;
        result.uid = uid;

        // 更新本地进度
        String subjectId = match.subjectId;
        if (TextUtils.isEmpty(subjectId)) {
            ToastUtils.showToastRes(R.string.error_internal);
            CommonUtils.finishSafely(getActivity());
            return;
        }

        // Not cancellable and dismissed only by the submit callbacks, so the user waits for the
        // server reply.
        KProgressHUD dialog = KProgressHUD.create(requireActivity()).setCancellable(false).show();

        final HashMap<String, CompletedKnowledge> completedKnowledgeMap = new HashMap<>();
        final List<WrongQuestion> wrongQuestionList = new ArrayList<>();

        // 从所有 (知识点-试题) 的成绩对中计算每个知识点的总成绩.
        final Map<String, Double> scoreMap = new HashMap<>();
        // Example: two details for knowledge k scoring 0.5 and 1.0 give scoreMap[k] = 1.5, and the
        // 0.5 one, being below 0.6, is also recorded as a wrong question.
        for (ScoreResult.ScoreDetail detail : scoreDetails) {
            // 统计 (知识点-试题) 得分
            if (scoreMap.get(detail.kId) == null) {
                scoreMap.put(detail.kId, 0d);
            }
            double cur = scoreMap.get(detail.kId);
            scoreMap.put(detail.kId, cur + detail.score);

            // 记录错题.
            if (detail.score < 0.6) {
                wrongQuestionList.add(new WrongQuestion(subjectId, detail.kId, detail.qIdV2));
            }
        }
        // Keeps the best average level over all knowledge points; only the stage submission uses
        // it.
        double maxLevel = 0;
        // 建立 CompletedKnowledge
        for (Knowledge knowledge : scoreResult.mKnowledgeList) {
            double level = 0d;
            // (知识点-试题) 总分除以试题总数, 得到知识点的平均成绩.
            if (scoreMap.containsKey(knowledge._id) && knowledge.questions.size() > 0) {
                // Example: scoreMap[k] = 1.5 with 3 questions gives level 0.5. The divisor counts
                // every question of the knowledge point, including those without text that
                // buildScoreDetails left out.
                level = scoreMap.get(knowledge._id) / knowledge.questions.size();
                maxLevel = Math.max(level, maxLevel);
            }
            // Knowledge points with no score detail still get an entry, with level 0.
            completedKnowledgeMap.put(knowledge._id,
                    new CompletedKnowledge(subjectId, knowledge._id, level));
        }
        // Scaled to a percent here and divided by 100 again in the call below, so the stage submit
        // receives the unscaled level.
        final double finalMaxLevel = maxLevel * 100d;
        // 测试时选定阶段了
        int stage = getRoomTestStage();
        // A positive stage sends only the best level; per-knowledge progress and wrong questions
        // are synced only when there is no stage.
        if (stage > 0) {
            ManagerRegistry.getKnowledgeRepository().submitScore(subjectId, stage, finalMaxLevel / 100d,
                    (b, e) -> onSubmitStageResult(dialog, result, stage, b, e));
        } else {
            ManagerRegistry.getStudyRepository().syncProgress(subjectId, completedKnowledgeMap,
                    wrongQuestionList,
                    (b, e) -> onRoundSubmitted(subjectId, dialog, result, b, e));
        }

        // 清除
        UserManager.getInstance().setLoginCallback(null);

        // 新注册用户加分
        if (getArguments() == null) {
            return;
        }
        // A positive count awards points to the user; the outcome of that call is ignored.
        int newUserCount = scoreResult.newUserCount;
        if (newUserCount > 0) {
            ManagerRegistry.getStatisticsStore().awardNewUserPoints(newUserCount,
                    ResultFragment::onIgnoredResult);
        }

        // 上报回合结果.
        for (ScoreResult roundResult : scoreResult.mScoreResult) {
            if (!ManagerRegistry.getResourceProvider().isCurrentUser(roundResult.uid)) {
                // 只上报当前登录用户回答结果.
                continue;
            }
            // The event key is formatted from the knowledge and question ids; the score is sent as
            // an integer percent, so 0.75 becomes 75.
            String point = String.format(StringDecoder.decode(""),
                    roundResult.knowledge_id,
                    roundResult.question_id_v2);
            EventReporter.sendTextPairCode(match.room_id, point, (int)(roundResult.score * 100));
        }

        // Start of yesterday, in milliseconds: the start of today minus 24 hours.
        long yesterday = CommonUtils.getTodayStartMillis() - 24 * 3600 * 1000L;
        // The bonus flag is set only when the user learned at least one knowledge point yesterday
        // and this round's average is above 0.6.
        if (UserDataStore.getInstance().getDailyStatistic(yesterday, false).dailyLearnKnowledgeNum > 0
                && score > 0.6d) {
            if(!UserManager.getInstance().hasAwardedBonus()){
                UserManager.getInstance().setAwardedBonus(true);
            }
        }
    }

    /**
     * Progress assumes four stages: stage 2 gives 100 * 2 / 4 = 50 percent. The attach check comes
     * first, so a detached fragment touches neither the dialog nor the views.
     */
    private void onSubmitStageResult(KProgressHUD dialog, ScoreResult result, int stage, Boolean b, Exception e) {
        if(getContext() == null){
            return;
        }
        dialog.dismiss();
        if (!b){
            CommonUtils.handleRequestError(e);
            return;
        }
        int max = 4;
        int progress = 100 * stage / max;
        result.progress = progress;
        showResult(result);
    }

    /**
     * Progress is fetched whether or not the sync succeeded. If the sync failed its error is
     * reported; otherwise a fetch error is reported.
     */
    private void onRoundSubmitted(String subjectId, KProgressHUD dialog, ScoreResult result, Boolean success, Exception e) {
        ManagerRegistry.getStudyRepository().fetchProgressCount(subjectId, (pair, e2) -> {
                if (getContext() == null) {
                    return;
                }
                dialog.dismiss();
                if (!success || pair == null || e2 != null) {
                    CommonUtils.handleRequestError(success ? e2 : e);
                    return;
                }
                int learnedKnowledge = pair.first;
                int totalKnowledge = pair.second;
                showProgress(learnedKnowledge, totalKnowledge);
                // Example: 12 learned of 40 total gives 100 * 12 / 40 = 30 percent.
                int progress = 100 * learnedKnowledge / totalKnowledge;
                result.progress = progress;
                EventReporter.sendTextNumber(match.room_id, learnedKnowledge);
                showResult(result);
                WidgetPinHelper.requestPinWidget(false);
        });
    }

    /**
     * A missing match counts as stage 0, which the callers treat as no test stage.
     */
    private int getRoomTestStage() {
        if (match == null) return 0;
        return match.room_test_stage;
    }

    /**
     * Averages this user's scores over every question in every knowledge point: scores 1.0 and 0.5
     * across 4 questions give 1.5 / 4 = 0.375. With no questions it returns 0 without dividing.
     */
    private double calculateScore(String uid, ScoreResultFinal resultFinal) {
        // 总分
        int size = 0;
        for (Knowledge knowledge : resultFinal.mKnowledgeList) {
            size += knowledge.questions.size();
        }

        double level = 0d;

        if (size == 0) {
            return level;
        }

        for (ScoreResult scoreResult : resultFinal.mScoreResult) {
            if (!uid.equals(scoreResult.uid)) {
                // not correct user
                continue;
            }

            level += scoreResult.score;
        }
        level /= size;
        return level;
    }

    /**
     * Loops over every knowledge point, question and score entry; when several entries match the
     * same pair for this user, the last one wins.
     */
    private List<ScoreResult.ScoreDetail> buildScoreDetails(String uid, ScoreResultFinal resultFinal) {
        List<ScoreResult.ScoreDetail> list = new ArrayList<>();
        for (Knowledge knowledge : resultFinal.mKnowledgeList) {
            for (Question question : knowledge.questions) {
                if (TextUtils.isEmpty(question.text)) {
                    continue;
                }
                ScoreResult.ScoreDetail detail = new ScoreResult.ScoreDetail();
                detail.kId = knowledge._id;
                detail.qIdV2 = question._id;
                detail.text = question.text;
                detail.score = 0d;
                for (ScoreResult scoreResult : resultFinal.mScoreResult) {
                    if (!uid.equals(scoreResult.uid)) {
                        // not correct user
                        continue;
                    }
                    if (knowledge._id.equals(scoreResult.knowledge_id)
                            && question._id.equals(scoreResult.question_id_v2)) {
                        detail.score = scoreResult.score;
                    }
                }
                list.add(detail);
            }
        }
        return list;
    }

    /**
     * Returns quietly if the views are not bound. A new adapter is built each time, so the list
     * shows exactly this result's details.
     */
    private void showResult(ScoreResult data) {
        if (scoreRecycler == null || data == null) {
            return;
        }
        // adapter
        ScoreDetailAdapter scoreDetailAdapter = new ScoreDetailAdapter(R.layout.item_score_layout,
                data.score_detail);
        scoreRecycler.setAdapter(scoreDetailAdapter);
        ImageLoader.load(avatarView, data.avatar);
        scoreProgress.setProgress(data.progress);
        rateBar.setRating(data.rate);

        // 是否显示王冠
        winnerCrown.setVisibility(data.is_winner == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides who may start another round: in single mode only when no specific knowledge points
     * were chosen, in multi mode only the room owner, and never during a staged test. Everyone
     * else has the button hidden.
     */
    private void bindViews(View view) {
        startTime = System.currentTimeMillis();
        progressText = view.findViewById(R.id.learned_progress);
        scoreRecycler = view.findViewById(R.id.score_rcv);
        scoreRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // other
        TextView backHomeView = view.findViewById(R.id.back_home);
        if(match.isFromReview){
            // 复习模式
            backHomeView.setText(R.string.result_back_knowledge);
        }
        backHomeView.setOnClickListener(this::onBackHomeClick);
        assert getArguments() != null;
        String owner = match.ownerId;
        boolean empty = match.special_knowledge_ids.isEmpty();
        // 单人模式, 且没有指定考试范围
        singleMode = match.isSingleMode();
        boolean isOwner = (singleMode && empty) || (!singleMode && ManagerRegistry.getResourceProvider().isCurrentUser(owner));
        // 支线任务没有"再来一局"
        if (getRoomTestStage() > 0){
            isOwner = false;
        }
        oneMoreView = view.findViewById(R.id.one_more);
        if (!isOwner) {
            oneMoreView.setVisibility(View.GONE);
        } else {
            // 倒计时
            countDown = 60;
            // Pending ticks are removed before posting, so two countdowns never run at once.
            handler.removeCallbacks(countDownRunnable);
            handler.post(countDownRunnable);
            oneMoreView.setOnClickListener(this::onOneMoreClick);
        }
        avatarView = view.findViewById(R.id.user_avatar);
        scoreProgress = view.findViewById(R.id.score_progress);
        rateBar = view.findViewById(R.id.rate_bar);
        winnerCrown = view.findViewById(R.id.winner_crown);

        view.findViewById(R.id.feedback).setOnClickListener(this::onFeedbackClick);
        view.findViewById(R.id.show_calendar_setting).setOnClickListener(this::onCalendarSettingClick);
    }

    /**
     * Only the owner broadcasts the exit, so a member leaving does not end the room for others.
     * The chat service is stopped before the screen closes.
     */
    private void onBackHomeClick(View v) {
        Tracker.onClick(v);
        // 如果是房主退房, 通知其他人结束.
        String roomId = match.room_id;
        if (!TextUtils.isEmpty(roomId) && isOwner()) {
            MsgCenter.sendExitRoomMessage(roomId);
        }
        ChatMsgService.stop(requireActivity());
        // 停留时间
        EventReporter.sendTextLongAlt(match.room_id,
                (System.currentTimeMillis() - startTime) / 1000);
        CommonUtils.finishSafely(requireActivity());
    }

    private void onOneMoreClick(View v) {
        Tracker.onClick(v);
        handleOneMore();
    }

    private void onFeedbackClick(View v) {
        Tracker.onClick(v);
        H5Activity.openFeedback(requireActivity());
    }

    private void onCalendarSettingClick(View v) {
        Tracker.onClick(v);
        CalendarRemindFragment.show(requireActivity(), false);
    }

    /**
     * When learned exceeds total, the text is cleared. Otherwise the text before the first
     * occurrence of the decoded marker is coloured; a marker at index 0 or not found leaves the
     * text plain.
     */
    private void showProgress(int learnedKnowledge, int totalKnowledge) {
        if (progressText == null) {
            return;
        }
        if (learnedKnowledge > totalKnowledge) {
            // hide it because no signification
            progressText.setText(null);
            return;
        }
        String format = App.getContext().getString(R.string.subject_progress_format,
                learnedKnowledge, totalKnowledge);
        SpannableString spannable = new SpannableString(format);
        int position = format.indexOf(StringDecoder.decode(""));
        if (position > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(App.getContext(), R.color.text_highlight_6));
            spannable.setSpan(colorSpan, 0, position, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        progressText.setText(spannable);
    }

    /**
     * Reports the seconds spent on this screen before branching on the mode.
     */
    private void handleOneMore() {
        EventReporter.sendTextLong(match.room_id,
                (System.currentTimeMillis() - startTime) / 1000);

        if (singleMode) {
            // 进入新一轮考试
            joinNextRound();
        } else {
            // 再创建一个房间
            createNewRoom();
        }
    }

    /**
     * Stops the chat service before fetching the room; an empty room id shows an error and goes no
     * further.
     */
    private void createNewRoom() {
        // 停掉 Service
        ChatMsgService.stop(requireActivity());

        String roomId = match.room_id;
        if(TextUtils.isEmpty(roomId)){
            ToastUtils.showToastRes(R.string.error_room_id_empty);
            return;
        }
        fetchMatch(roomId, this::onRoomReady);
    }

    /**
     * Handling is moved to the main thread because it touches views and starts activities.
     */
    private void onRoomReady(final OnlineMatch match, Exception e) {
        AppExecutors.runOnMainThread(() -> handleRoomMatch(match, e));
    }

    /**
     * The parameter shadows the field: the fetched match is given the current field's round number
     * plus one. Non-owners enter the room themselves and close this screen only on success; the
     * owner first notifies the room members.
     */
    private void handleRoomMatch(OnlineMatch match, Exception e){
        if(match == null || e != null){
            CommonUtils.handleRequestError(e);
            return;
        }
        if(getContext() == null){
            return;
        }
        // 开始新的一局.
        match.roundNum = this.match.compactRoundNum() + 1;
        if(!isOwner()){
            RoomEnterManager.getInstance()
                    .setCallback(this::finishIfSuccess)
                    .enterRoom(requireActivity(), match);
            return;
        }
        MsgCenter.sendNewRoomMessage(match.room_id,
                (b, e1) -> onRoomComeAgainSent(match, b, e1));
    }

    private void finishIfSuccess(Boolean b, Exception e){
        if(b){
            CommonUtils.finishSafely(requireActivity());
        }
    }

    /**
     * After the new-room message is sent, the owner also sends the come-again message, marks the
     * match as started from a multi-player result, opens chat and closes this screen.
     */
    private void onRoomComeAgainSent(OnlineMatch newMatch, Boolean sent, Exception er) {
        if(!sent){
            CommonUtils.handleRequestError(er);
            return;
        }
        MsgCenter.sendRoomComeAgain(newMatch.room_id);
        newMatch.learnFrom = OnlineMatch.LEARN_FROM_RESULT_MULTI;
        ChatActivity.start(requireActivity(), newMatch);
        CommonUtils.finishSafely(requireActivity());
    }

    /**
     * Shows a non-cancellable dialog while the fetch runs; dispatchMatchResult dismisses it before
     * passing the result on.
     */
    private void fetchMatch(String roomId, final ResultCallback<OnlineMatch> callback) {
        KProgressHUD dialog = KProgressHUD.create(requireActivity()).setCancellable(false).show();

        ManagerRegistry.getRoomRepository().fetchMatch(roomId,
                (match, e) -> dispatchMatchResult(dialog, callback, match, e));
    }

    /**
     * The callback receives either a match with no error, or null with whatever error came back.
     */
    private static void dispatchMatchResult(KProgressHUD dialog,
            ResultCallback<OnlineMatch> callback, OnlineMatch match, Exception e) {
        dialog.dismiss();
        if (match == null || e != null) {
            callback.onResult(null, e);
            return;
        }
        callback.onResult(match, null);
    }


    /**
     * Starts the next single-player round, numbered one past the current round.
     */
    private void joinNextRound() {
        if(match == null){
            ToastUtils.showToastRes(R.string.error_internal);
            return;
        }
        RoomUtils.startRoomFlow(requireActivity(), OnlineMatch.LEARN_FROM_RESULT_SINGLE,
                match.compactRoundNum() + 1, this::onJoinedRoom);
    }

    /**
     * On a failed start it returns without closing, leaving this screen in place.
     */
    private void onJoinedRoom(OnlineMatch match, Exception e) {
        if (match == null) return;
        ChatActivity.start(requireActivity(), match);
        CommonUtils.finishSafely(requireActivity());
    }

    /**
     * A single-button, cancellable dialog with the awarded points and the number of new users.
     */
    private void showPointRewardDialog(int score, int user) {
        CommonDialogFragment.newInstance()
                .setTitle(getString(R.string.point_rewards_pull_new_title, score))
                .setDesc(getString(R.string.point_rewards_pull_new_content, user))
                .setDialogCancelable(true)
                .setShowCancel(false)
                .setConfirmText(getString(R.string.i_accept_hint))
                .setDismissOnConfirm(true)
                .showSafely(requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ManagerRegistry.getMessageManager().removeListener(this);
        // Removing the pending countdown keeps the handler from touching views after destruction.
        handler.removeCallbacks(countDownRunnable);
    }

    @Override
    public void onMessage(BaseMsg msg) {
        if (msg instanceof SystemMsg) {
            handleSystemMsg((SystemMsg) msg);
        }
    }

    private boolean isOwner() {
        String owner = match.ownerId;
        return !TextUtils.isEmpty(owner) &&
                ManagerRegistry.getResourceProvider().isCurrentUser(owner);
    }

    /**
     * Only members react; confirming runs createNewRoom, the same path as the one more button, so
     * the member refetches the room and enters it.
     */
    private void handleSystemMsg(SystemMsg msg) {
        // 接收到重新开局消息.
        if (msg.extra != null && msg.extra.event_type == 32 && !isOwner()) {
            CommonUtils.showDialog(requireActivity(),
                    App.getContext().getString(R.string.room_come_again_title),
                    App.getContext().getString(R.string.room_come_again_desc),
                    false,
                    App.getContext().getString(R.string.result_one_more),
                    this::onRoomComeAgainClick,
                    App.getContext().getString(R.string.common_cancel),
                    null,
                    true);
        }
    }

    private void onRoomComeAgainClick(View v) {
        Tracker.onClick(v);
        createNewRoom();
    }

    private static void onIgnoredResult(Integer i, Exception e) {
        // do nothing
    }

    /**
     * Ticks once a second, showing the remaining seconds and lowering the count. At zero it resets
     * the text and hides the button, so one more is offered only during the countdown. Starting at
     * 60, it shows 60 down to 1 over about a minute, then hides.
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if(oneMoreView == null){
                return;
            }
            if (countDown <= 0) {
                oneMoreView.setText(R.string.result_one_more);
                oneMoreView.setVisibility(View.GONE);
                return;
            }
            oneMoreView.setText(App.getContext().getString(R.string.result_one_more_count_down,
                    countDown));
            countDown--;
            oneMoreView.setVisibility(View.VISIBLE);
            handler.postDelayed(this, 1000);
        }
    };
}
