/*
 * Checks that RoomUtils.startMatch creates a room for the signed-in user's current subject, and
 * that the room repository fetches the same room back by its id. The user and the subject are set
 * up first because the returned match carries both.
 */
package com.melrivik.android.utils;

import static com.melrivik.android.SignedIn.call;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrivik.android.SignedIn;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Rooms started from the learning screens, made on the REST stand-in through the room repository. */
@RunWith(RobolectricTestRunner.class)
public class RoomUtilsTest {

    @Test
    public void aStageTestRoomIsMadeOnTheServerAndHandedBack() throws Exception {
        String userId = SignedIn.newUser();
        SubjectModel subject = new SubjectModel();
        subject.subjectId = "subject-r";
        subject.subjectName = "Rooms";
        // startMatch takes the subject from UserManager, so it must be set before the call. Its id
        // comes back as the match's subjectId.
        UserManager.getInstance().setCurrentSubject(subject);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The 2 comes back at once as room_test_stage. The 7 is checked only later, as learnFrom
        // on the fetched copy.
        OnlineMatch match = call(cb -> RoomUtils.startMatch(activity, 7, 2, cb));
        assertEquals(2, match.room_test_stage);
        assertEquals("subject-r", match.subjectId);
        assertEquals(userId, match.ownerId);
        // The creator is both the owner and the only member of a new room.
        assertEquals(Collections.singletonList(userId), match.userList);

        // Reading the room back by room_id through the repository shows that these fields were
        // stored, not only set on the returned object.
        OnlineMatch fetched = call(cb -> ManagerRegistry.getRoomRepository().fetchMatch(match.room_id, cb));
        assertEquals(7, fetched.learnFrom);
        assertEquals(match.room_id, fetched.room_id);
    }
}
