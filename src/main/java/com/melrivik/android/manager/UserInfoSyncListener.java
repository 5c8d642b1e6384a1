/*
 * Writes the given UserInfo to the local UserDataStore and then pushes the store once a
 * replication ends, on either outcome.
 */
package com.melrivik.android.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.melrivik.android.model.user.UserInfo;
import com.melrivik.android.sync.ReplicationListener;
import com.melrivik.android.sync.UserDataStore;

class UserInfoSyncListener implements ReplicationListener {

    final UserManager owner;

    final UserInfo userInfo;

    UserInfoSyncListener(UserManager owner, UserInfo userInfo) {
        this.owner = owner;
        this.userInfo = userInfo;
    }

    /**
     * Completion and error are handled the same way, so the user info is saved and pushed even
     * when replication failed.
     */
    @Override
    public void onCompleted(ReplicationCompleted completed) {
        // Saving first means the push call runs with the new info already in the store.
        UserDataStore.getInstance().saveUserInfo(userInfo);
        UserDataStore.getInstance().push();
    }

    @Override
    public void onErrored(ReplicationErrored errorInfo) {
        UserDataStore.getInstance().saveUserInfo(userInfo);
        UserDataStore.getInstance().push();
    }
}
