/*
 * Routes an incoming link URI to app screens. handleIntent takes a Uri from the saved state or the
 * launch intent extras and passes it to handleUri, which checks the host and path, then uses a
 * type query parameter to choose a route. One route opens the subject import screen. The other
 * runs enterSubject and checkSubjectAndEnter, which make the linked subject current before opening
 * its knowledge list for a room. Subject loading is handed to SubjectLookupCallback, while
 * loadSubject sets the current subject and pulls its knowledge store. setLinkedText separately
 * shows a one-button dialog whose description holds a clickable, underlined range.
 */
package com.melrivik.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.ImportSubjectActivity;
import com.melrivik.android.activity.KnowledgeListActivity;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.sync.KnowledgeStore;
import com.kaopiz.kprogresshud.KProgressHUD;

public class DeepLinkHandler {

    private static DeepLinkHandler instance = null;
    private static final String LINK_TEXT = JoinRoomBody.decodeXorString("");
    public static final String PUBLIC_TEXT = LoginBody.decodeXorString("");
    public static final String SHARED_TEXT = JoinRoomBody.decodeXorString("");

    private DeepLinkHandler() {
    }

    /**
     * The first null check avoids locking on every call. The second, inside the lock, stops two
     * threads that both saw null from each creating an instance.
     */
    public static DeepLinkHandler getInstance() {
        if (instance == null) {
            synchronized (DeepLinkHandler.class) {
                if (instance == null) {
                    instance = new DeepLinkHandler();
                }
            }
        }
        return instance;
    }

    public boolean handleIntent(FragmentActivity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (null == intent) {
            return false;
        }

        // Saved instance state takes priority over the launch extras, so a recreated activity
        // reads its saved bundle. If both are null the method returns false.
        Bundle extra = savedInstanceState;
        if (null == extra) {
            extra = intent.getExtras();
        }
        if (null == extra) {
            return false;
        }

        // A missing key yields a null Uri, which handleUri rejects with false.
        return handleUri(activity, extra.getParcelable(LoginBody.decodeXorString("")));
    }

    public boolean handleUri(FragmentActivity activity, Uri uri) {
        if (null == uri) {
            return false;
        }

        // A URI without a host gives null here, which fails equals, so handleUri returns false.
        if (!LoginBody.decodeXorString("").equals(uri.getHost())) {
            return false;
        }

        String path = uri.getPath();
        // Other paths skip routing but still fall through to the event report and return false.
        if (JoinRoomBody.decodeXorString("").equals(path)) {
            String type = uri.getQueryParameter(LoginBody.decodeXorString(""));
            // Incomplete links return true early and are never reported; only a link that reaches
            // the end is reported, and it returns false.
            if (TextUtils.isEmpty(type)) {
                return true;
            }
            String subjectId = uri.getQueryParameter(JoinRoomBody.decodeXorString(""));
            // A type matching neither branch does nothing but still reaches the report.
            if (LoginBody.decodeXorString("").equals(type)) {
                if (TextUtils.isEmpty(subjectId)) {
                    return true;
                }

                ImportSubjectActivity.start(activity, subjectId);
            } else if (JoinRoomBody.decodeXorString("").equals(type)) {
                String roomId = uri.getQueryParameter(LoginBody.decodeXorString(""));
                String targetSubjectId = uri.getQueryParameter(JoinRoomBody.decodeXorString(""));
                // Both ids are required; if either is empty, no screen opens and nothing is
                // reported.
                if (TextUtils.isEmpty(roomId)
                        || TextUtils.isEmpty(targetSubjectId)) {
                    return true;
                }

                enterSubject(activity, targetSubjectId, roomId);
            }
        }

        // Reports one query parameter value, which is null when the parameter is absent.
        EventReporter.sendTextAction(uri.getQueryParameter(LoginBody.decodeXorString("")));
        return false;
    }

    private void enterSubject(final FragmentActivity activity, String subjectId, String roomId) {
        // The HUD cannot be cancelled by the user, and its 100 ms grace time lets quick checks
        // finish without it appearing.
        final KProgressHUD progressHUD = KProgressHUD.create(activity)
                .setCancellable(false)
                .setGraceTime(100)
                .show();

        // The HUD is dismissed on both outcomes. On failure the error goes to handleRequestError
        // and the knowledge list is not opened.
        checkSubjectAndEnter(activity, subjectId, (success, error) -> {
            progressHUD.dismiss();

            if (!success) {
                CommonUtils.handleRequestError(error);
                return;
            }

            KnowledgeListActivity.start(activity, subjectId, roomId);
        });
    }

    private void checkSubjectAndEnter(FragmentActivity activity, final String subjectId, ResultCallback<Boolean> callback) {
        // Fast path: if the current subject already has this id, the callback runs synchronously
        // with true and nothing is loaded. subjectId is non-null here because handleUri rejected
        // empty ids.
        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        if (subject != null && subjectId.equals(subject.subjectId)) {
            callback.onResult(true, null);
            return;
        }

        // Otherwise the result arrives later through SubjectLookupCallback, which is given this
        // handler, the id, the activity and the callback.
        ManagerRegistry.getStudyRepository().loadSubjects(true, new SubjectLookupCallback(this
                , subjectId, activity, callback));
    }

    void loadSubject(SubjectModel subject, ResultCallback<Boolean> callback) {
        // The subject becomes current before the pull starts, so getCurrentSubject already returns
        // it while syncing. The callback is passed on to SubjectSyncListener.
        UserManager.getInstance().setCurrentSubject(subject);
        KnowledgeStore.obtain(subject.subjectId).pull(new SubjectSyncListener(this
                , subject, callback));
    }

    public static void setLinkedText(FragmentActivity activity, final int titleRes, int descRes) {
        String desc = activity.getString(descRes);
        int startIndex = desc.indexOf(LoginBody.decodeXorString(""));
        // The span runs from the first opening marker to one character past the start of the first
        // closing marker. For example, a start of 5 and a closing marker at 12 give the range 5 to
        // 13.
        int endIndex = desc.indexOf(JoinRoomBody.decodeXorString("")) + 1;

        SpannableString descSpan = new SpannableString(desc);
        // Spans are applied only when the end lies after the start. If the closing marker is
        // missing, the end is 0, so with a start of 0 or more no span is set.
        if (endIndex > startIndex) {
            int color = ContextCompat.getColor(App.getContext(), R.color.colorPrimary);
            // Both spans cover the same range: one handles the click and the other draws the
            // underline in the primary color.
            descSpan.setSpan(new FeedbackLinkSpan(activity)
                    , startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            descSpan.setSpan(new ColoredUnderlineSpan(color)
                    , startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The dialog has a single OK button and no cancel button.
        CommonDialogFragment.newInstance()
                .setTitle(activity.getString(titleRes))
                .setDescSpannable(descSpan)
                .setConfirmText(activity.getString(R.string.common_ok))
                .setShowCancel(false)
                .showSafely(activity.getSupportFragmentManager());
    }

}
