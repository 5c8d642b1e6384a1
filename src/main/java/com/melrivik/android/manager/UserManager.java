/*
 * Holds the signed-in user's login answer (tokens, identity and the ext_data that carries guides,
 * room, subject and flags) and the current subject, both kept as JSON in a private preferences
 * file, together with plain local flags. Server calls go through request, which runs them on the
 * io scheduler and answers on the main thread. Changes to ext_data are written locally through
 * saveLogin first and then sent by updateUserInfo, whose answer replaces the stored user. A
 * successful login saves the answer, sets the app's user id and pulls the user's store; logout
 * clears everything but the privacy agreement.
 */
package com.melrivik.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.melrivik.android.App;
import com.melrivik.android.api.server.ApiServer;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.model.api.SendVerifyCodeBody;
import com.melrivik.android.model.api.UpdateUserInfoBody;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.learn.EstimateResult;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.model.user.UserInfo;
import com.melrivik.android.sync.KnowledgeStore;
import com.melrivik.android.sync.UserDataStore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 当前登录用户: identity and tokens from the login answer, and the user's own state, kept across starts.
 */
public class UserManager {
    // Own keys in own preferences: the app's hidden preference names are all one at run time, and
    // PreferenceStore's values are sent along with every room created.
    private static final String PREFS = "user";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_SUBJECT = "current_subject";
    private static final String KEY_PENDING_MESSAGE = "pending_message_id";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_SHOWN_TIP = "shown_tip";
    private static final String KEY_AWARDED_BONUS = "awarded_bonus";
    private static final String KEY_CALENDAR_REMIND_SHOWN = "calendar_remind_shown";
    private static final String KEY_MARKET_ASSESSMENT_ENABLED = "market_assessment_enabled";
    private static final String KEY_MARKET_ASSESSMENT_DONE = "market_assessment_done";
    // the novice guides seen, kept in the user's ext_data
    private static final String GUIDE_ENTER_SUBJECTS = "enter_subjects";
    private static final String GUIDE_STUDY = "study";
    private static final String GUIDE_SELECT_SUBJECT = "select_subject";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile UserManager instance;

    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    /**
     * Volatile because the getters read it without the lock; each getter copies it to a local
     * first, so a logout between the null check and the field read cannot hand them a null.
     */
    private volatile LoginResponse login;
    private SubjectModel currentSubject;
    /**
     * The callback the login answer goes to is the one held here when the answer arrives, not
     * necessarily the one passed to login; null drops the answer.
     */
    private LoadCallback<LoginResponse> loginCallback;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) instance = new UserManager();
            }
        }
        return instance;
    }

    private UserManager() {
        prefs = App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Gson returns null for a null string, so with nothing saved the user starts signed out
        // and with no subject.
        login = gson.fromJson(prefs.getString(KEY_LOGIN, null), LoginResponse.class);
        currentSubject = gson.fromJson(prefs.getString(KEY_SUBJECT, null), SubjectModel.class);
    }

    private static ApiServer api() {
        return ApiServerManager.get().getApiServer();
    }

    /**
     * Success gives (data, null) and failure gives (null, error), both on the main thread, so
     * callers may touch the UI directly.
     */
    private static <T> void request(Observable<T> observable, ResultCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> callback.onResult(data, null), e -> callback.onResult(null, (Exception) e));
    }

    private static void requestDone(Observable<?> observable, ResultCallback<Boolean> callback) {
        // Any emitted item becomes true, so the callback gets true on success and false with the
        // error on failure.
        request(observable.map(it -> true), (done, e) -> callback.onResult(done != null, e));
    }

    public boolean isPrivacyAgreed() {
        return prefs.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        prefs.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    // ---- account ----

    public void sendVerifyCode(String phone, ResultCallback<Boolean> callback) {
        requestDone(api().sendVerifyCode(new SendVerifyCodeBody(phone)), callback);
    }

    /** Signs in with an SMS code; the callback's onComplete comes first, as "started". */
    public void login(String phone, String code, LoadCallback<LoginResponse> callback) {
        login(api().userSignUpOrLogin(new LoginBody(phone, code)), callback);
    }

    /** Signs in with the one-click login token. */
    public void loginWithOnePass(LoginBodyOnePass body, LoadCallback<LoginResponse> callback) {
        login(api().userLoginWithOnePass(body), callback);
    }

    private void login(Observable<BaseResp<LoginResponse>> call, LoadCallback<LoginResponse> callback) {
        loginCallback = callback;
        // Called before the request goes out, as the "started" signal.
        callback.onComplete();
        // A null payload cannot pass through the map, so it ends in the error branch with a null
        // response.
        request(call.map(resp -> resp.payload), (response, e) -> {
            if (response != null) {
                // Saved before the next line so that getUserId already reads the new user's id.
                saveLogin(response);
                App.setUserUniqueId(getUserId());
                UserDataStore.getInstance().pull(new UserInfoSyncListener(this, response.user));
            }
            // Checked again here because setLoginCallback may have replaced or cleared the
            // callback while the request was running.
            if (loginCallback == null) return;
            if (response != null) loginCallback.onSuccess(response);
            else loginCallback.onError(e);
        });
    }

    public void setLoginCallback(LoadCallback<LoginResponse> callback) {
        loginCallback = callback;
    }

    /** Renews the tokens of the signed-in user. */
    public void renewLease() {
        // Failures are ignored: the stored tokens stay as they were until a renewal succeeds.
        request(api().tokenLeaseRenewal().map(resp -> resp.payload), (response, e) -> {
            if (response != null) saveLogin(response);
        });
    }

    /**
     * apply writes the file in the background; the in-memory field is what readers see at once.
     */
    private synchronized void saveLogin(LoginResponse response) {
        login = response;
        prefs.edit().putString(KEY_LOGIN, gson.toJson(response)).apply();
    }

    public synchronized void logout() {
        // Read before the clear so the agreement survives logout; every other key, level, tips and
        // pending message included, is wiped.
        boolean agreed = isPrivacyAgreed();
        login = null;
        currentSubject = null;
        prefs.edit().clear().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    public void deleteAccount(ResultCallback<Boolean> callback) {
        requestDone(api().requestDeleteAccount(), callback);
    }

    /** Asks the server for a new random avatar (an ext_data without one). */
    public void updateAvatar(ResultCallback<Boolean> callback) {
        // A JSON round trip gives a separate copy, so clearing the avatar leaves the stored
        // ext_data alone until the server answers with the new user.
        LoginResponse.UserExtData ext = gson.fromJson(gson.toJson(getExtData()), LoginResponse.UserExtData.class);
        ext.avatar = null;
        updateUserInfo(ext, new UserInfoCallback(this, callback));
    }

    private void updateUserInfo(LoginResponse.UserExtData ext, LoadCallback<UserInfo> callback) {
        // Needs a signed-in user, since login.user.name is read here.
        request(api().updateUserInfo(getUserId(), new UpdateUserInfoBody(login.user.name, ext)).map(resp -> resp.payload),
                (user, e) -> {
                    // On failure the local user is left untouched and only the error is reported.
                    if (user == null) {
                        callback.onError(e);
                        return;
                    }
                    // Under the lock the server's user replaces the local one; if the user logged
                    // out meanwhile the answer is dropped and onSuccess is not called.
                    synchronized (this) {
                        if (login == null) return;
                        login.user = user;
                        saveLogin(login);
                    }
                    callback.onSuccess(user);
                });
    }

    // sends the user's ext_data as it is now
    private void saveExtData() {
        // Saves the local change first, so it survives a failed send; the server's answer then
        // overwrites it.
        saveLogin(login);
        updateUserInfo(getExtData(), new UserInfoCallback(this, null));
    }

    /** Whether the user counts as new, once: the user's store holds no marker yet (one is made). */
    public void checkNewUser(ResultCallback<Boolean> callback) {
        // fromCallable moves the blocking wait in markNewUser onto the io thread; a null result or
        // an error is reported as false.
        request(Observable.fromCallable(this::markNewUser), (isNew, e) -> callback.onResult(isNew != null && isNew, e));
    }

    private boolean markNewUser() throws InterruptedException {
        UserDataStore store = UserDataStore.getInstance();
        CountDownLatch latch = new CountDownLatch(1);
        // Waits for the pull so a marker written from another device is seen before deciding.
        store.pull(new ReplicationLatchListener(this, latch));
        latch.await();
        // Once the marker exists, every later call answers false, so only the first check on a
        // fresh store returns true.
        if (!store.isMarkerDocumentMissing()) return false;
        store.createMarkerDocument();
        store.push();
        return true;
    }

    // ---- identity ----

    private UserInfo getUser() {
        // One read of the volatile field, so the null check and the dereference see the same
        // object.
        LoginResponse current = login;
        return current == null ? null : current.user;
    }

    private LoginResponse.UserExtData getExtData() {
        UserInfo user = getUser();
        // Signed out, a fresh object is returned each time, so anything written to it is lost.
        if (user == null) return new LoginResponse.UserExtData();
        // Attached to the user, so writes through the returned object persist with the next
        // saveLogin.
        if (user.ext_data == null) user.ext_data = new LoginResponse.UserExtData();
        return user.ext_data;
    }

    public String getUserId() {
        UserInfo user = getUser();
        return user == null ? null : user.id;
    }

    public String getToken() {
        LoginResponse current = login;
        return current == null ? null : current.user_jwt_auth;
    }

    /** The token of the shared databases. */
    public String getRefreshToken() {
        LoginResponse current = login;
        return current == null ? null : current.public_database_jwt_auth;
    }

    public String getDbName() {
        LoginResponse current = login;
        return current == null ? null : current.database_name;
    }

    public String getNickName() {
        return getExtData().nick_name;
    }

    /** The phone number the user signs in with. */
    public String getLoginAccount() {
        UserInfo user = getUser();
        return user == null ? null : user.phone;
    }

    public String getCreatedAt() {
        UserInfo user = getUser();
        return user == null ? null : user.create_time;
    }

    public String getAppId() {
        LoginResponse current = login;
        return current == null || current.context == null ? null : current.context.tencent_appid;
    }

    public String getSecretId() {
        LoginResponse current = login;
        return current == null || current.context == null ? null : current.context.tencent_secret_id;
    }

    public AvatarModel getAvatar() {
        return getExtData().avatar;
    }

    /** The user's level, from the A/B configuration. */
    public int getLevel() {
        // 0 until refreshLevel has stored a value.
        return prefs.getInt(KEY_LEVEL, 0);
    }

    public void refreshLevel() {
        // The stored level is passed as the default, so a missing A/B value keeps it; a null is
        // not written.
        Integer level = App.getAbConfigValue(KEY_LEVEL, getLevel());
        if (level != null) prefs.edit().putInt(KEY_LEVEL, level).apply();
    }

    /** The migration tasks done on the user's data. */
    public ArraySet<String> getFlags() {
        return getExtData().completedMigrateTask;
    }

    public void saveFlags() {
        saveExtData();
    }

    public void recordAction(String action) {
        App.trackEvent(action);
    }

    // ---- subject and room ----

    public SubjectModel getCurrentSubject() {
        return currentSubject;
    }

    /**
     * Synchronized with saveLogin and logout so the subject and the ext_data copy change together.
     */
    public synchronized void setCurrentSubject(SubjectModel subject) {
        currentSubject = subject;
        // Only stored locally here; the server gets select_subject_id with the next ext_data send.
        getExtData().select_subject_id = subject == null ? null : subject.subjectId;
        if (login != null) saveLogin(login);
        // Putting a null string removes the key, so a cleared subject reads back as null on the
        // next start.
        prefs.edit().putString(KEY_SUBJECT, subject == null ? null : gson.toJson(subject)).apply();
    }

    public boolean hasSubject() {
        return currentSubject != null;
    }

    public void resetSubjectState() {
        setCurrentSubject(null);
    }

    /** The room the user is in; kept across starts, so that a room left open can be rejoined. */
    public String getCurrentRoomId() {
        return getExtData().learned_room_id;
    }

    public synchronized void setCurrentRoomId(String roomId) {
        // As with the subject, the room id reaches the server only with the next ext_data send.
        getExtData().learned_room_id = roomId;
        if (login != null) saveLogin(login);
    }

    public String getPendingMessageId() {
        return prefs.getString(KEY_PENDING_MESSAGE, null);
    }

    public void setPendingMessageId(String messageId) {
        prefs.edit().putString(KEY_PENDING_MESSAGE, messageId).apply();
    }

    public boolean isEstimateAvailable() {
        // Same test that estimate uses before computing estimateScore.
        return currentSubject != null && currentSubject.examWeightSum > 0;
    }

    /**
     * Estimates the subject's exam score from the knowledge learned: the average score of the learned
     * knowledge (out of 100), and their scores weighted by exam weight (out of the subject's aggregate score).
     */
    public void fetchEstimateResult(String subjectId, ResultCallback<EstimateResult> callback) {
        request(Observable.fromCallable(() -> estimate(subjectId)), callback);
    }

    /**
     * Example: learned scores 0.8 and 0.6 give an average of (1.4 × 100) / 2 = 70; with exam
     * weights 3 and 1, examWeightSum 10 and aggregateScore 150, the estimate is (0.8 × 3 + 0.6 ×
     * 1) / 10 × 150 = 45.
     */
    private static EstimateResult estimate(String subjectId) {
        SubjectModel subject = UserDataStore.getInstance().getSubject(subjectId);
        Map<String, CompletedKnowledge> learned = UserDataStore.getInstance().getCompletedKnowledge(subjectId);
        EstimateResult result = new EstimateResult();
        result.aggregateScore = subject.aggregateScore;
        double sum = 0;
        for (CompletedKnowledge knowledge : learned.values()) sum += knowledge.score;
        // No learned knowledge gives 0 instead of dividing by zero.
        result.avgScoreForLearnedKnowledge = learned.isEmpty() ? 0 : (float) (sum * 100 / learned.size());
        // With no positive weight sum, estimateScore is left at its default.
        if (subject.examWeightSum > 0) {
            double weighted = 0;
            // Only knowledge the store finds by id adds to the weighted sum; any learned id it
            // cannot find adds nothing.
            for (Knowledge knowledge : KnowledgeStore.obtain(subjectId).findAllById(new ArrayList<>(learned.keySet()))) {
                weighted += learned.get(knowledge._id).score * knowledge.exam_weight;
            }
            result.estimateScore = (float) (weighted / subject.examWeightSum * subject.aggregateScore);
        }
        return result;
    }

    // ---- tips and prompts ----

    public void shouldShowEnterSubjectsTip(ResultCallback<Boolean> callback) {
        // A guide counts as seen once its name is in novice_guide.
        callback.onResult(!getExtData().novice_guide.contains(GUIDE_ENTER_SUBJECTS), null);
    }

    public void markEnterSubjectsTipShown() {
        markGuideShown(GUIDE_ENTER_SUBJECTS);
    }

    public void shouldShowStudyTip(ResultCallback<Boolean> callback) {
        callback.onResult(!getExtData().novice_guide.contains(GUIDE_STUDY), null);
    }

    public void markStudyTipShown() {
        markGuideShown(GUIDE_STUDY);
    }

    public void shouldShowSelectSubjectTip(ResultCallback<Boolean> callback) {
        callback.onResult(!getExtData().novice_guide.contains(GUIDE_SELECT_SUBJECT), null);
    }

    public void markSelectSubjectTipShown() {
        markGuideShown(GUIDE_SELECT_SUBJECT);
    }

    private synchronized void markGuideShown(String guide) {
        // Signed out nothing is kept; a guide already in the set makes add return false, so no
        // repeated send.
        if (login != null && getExtData().novice_guide.add(guide)) saveExtData();
    }

    public boolean shouldShowCalendarRemind() {
        // Shown until markCalendarRemindShown has run; logout clears the flag.
        return !prefs.getBoolean(KEY_CALENDAR_REMIND_SHOWN, false);
    }

    public void markCalendarRemindShown() {
        prefs.edit().putBoolean(KEY_CALENDAR_REMIND_SHOWN, true).apply();
    }

    public boolean shouldSkipQuestionnaire() {
        return getExtData().finishQuestionnaire;
    }

    public void markQuestionnaireFinished() {
        // Signed out, getExtData would hand back a throwaway object and saveExtData needs a login,
        // so nothing is done.
        if (login == null) return;
        getExtData().finishQuestionnaire = true;
        saveExtData();
    }

    public boolean hasShownTip() {
        return prefs.getBoolean(KEY_SHOWN_TIP, false);
    }

    public void setShownTip(boolean shown) {
        prefs.edit().putBoolean(KEY_SHOWN_TIP, shown).apply();
    }

    public boolean hasAwardedBonus() {
        return prefs.getBoolean(KEY_AWARDED_BONUS, false);
    }

    public void setAwardedBonus(boolean awarded) {
        prefs.edit().putBoolean(KEY_AWARDED_BONUS, awarded).apply();
    }

    public boolean isMarketAssessmentEnabled() {
        return prefs.getBoolean(KEY_MARKET_ASSESSMENT_ENABLED, false);
    }

    public void setMarketAssessmentEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_MARKET_ASSESSMENT_ENABLED, enabled).apply();
    }

    public boolean isMarketAssessmentDone() {
        return prefs.getBoolean(KEY_MARKET_ASSESSMENT_DONE, false);
    }

    public void markMarketAssessmentDone() {
        prefs.edit().putBoolean(KEY_MARKET_ASSESSMENT_DONE, true).apply();
    }

    public String getCampUrl() {
        return getExtData().joinCampUrl;
    }

    public synchronized void setCampUrl(String url) {
        // Same guard as markQuestionnaireFinished: the URL is only kept for a signed-in user.
        if (login == null) return;
        getExtData().joinCampUrl = url;
        saveExtData();
    }
}
