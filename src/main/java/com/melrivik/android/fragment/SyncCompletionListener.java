/*
 * Replication listener for HomeFragment. On completion, it opens the fragment's camp on the main
 * thread and fetches the home-page activity config, showing its activity when one arrives. It also
 * opens the questionnaire, passing along the progress HUD. On error, it dismisses the HUD and
 * passes the error to CommonUtils.
 */
package com.melrivik.android.fragment;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.model.activities.ActivityHomePage;
import com.melrivik.android.sync.ActivityConfigCache;
import com.melrivik.android.sync.ReplicationListener;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.JoinCampHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

class SyncCompletionListener implements ReplicationListener {
	SyncCompletionListener(final com.melrivik.android.fragment.HomeFragment owner, KProgressHUD hud) {
		this.fragment = owner;
		this.hud = hud;
    }
    private void runOnSyncComplete() {
		JoinCampHelper.getInstance().openCamp(fragment.requireActivity(), fragment.camp);
    }

    @Override
	public void onCompleted(ReplicationCompleted replicationCompleted) {
		// Only opening the camp is posted to the main thread. The config fetch and the
		// questionnaire call run at once on the calling thread.
		AppExecutors.runOnMainThread(new Runnable() {
			public void run() {
				SyncCompletionListener.this.runOnSyncComplete();
			}
		});
		ActivityConfigCache.getInstance().fetchHomePage((ActivityHomePage activityHomePage, Exception exc) -> {
			// A null result is ignored, whether or not an exception came with it.
			if (activityHomePage != null) {
				fragment.showHomeActivity(activityHomePage.activity);
			}
		});
		// The HUD is passed on here, and this method does not dismiss it.
		ActivityConfigCache.getInstance().openQuestionnaire(fragment.requireActivity(), this.hud);
    }

    @Override
	public void onErrored(ReplicationErrored replicationErrored) {
		this.hud.dismiss();
        // The replication's error info is wrapped in an Exception for the shared error handler.
        CommonUtils.handleRequestError(new Exception(replicationErrored.errorInfo));
    }
	final HomeFragment fragment;

	final KProgressHUD hud;
}
