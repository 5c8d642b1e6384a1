/*
 * Stores a subject with two knowledge points through SyncedSubject.put, with a completion record
 * for only the second one. It pulls that data into the user's store, then opens the knowledge list
 * the way KnowledgeListActivity.start launches it. The test checks that the first row carries the
 * unlearned label and the second the mastered one.
 */
package com.melrivik.android.activity;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SyncedSubject.put;
import static com.melrivik.android.SyncedSubject.subject;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.sync.UserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeListActivityTest {

    @Test
    public void theKnowledgeListShowsWhichPointsAreLearned() throws Exception {
        SubjectModel learning = subject("list-k", true);
        learning.completedKnowledgeList = new HashMap<>();
        // Only k2 gets a completion record, with the value 0.9; k1 has none, which is why its row
        // should read as not yet learned.
        learning.completedKnowledgeList.put("list-k-k2", new CompletedKnowledge("list-k", "list-k-k2", 0.9));
        put(SignedIn.newUser(), learning, "list-k-k1", "list-k-k2");
        // Blocks until the pull is done, so the activity reads the stored subject and not an empty
        // store.
        UserDataStore.getInstance().pullBlocking();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        KnowledgeListActivity.start(caller, "list-k", null);
        // The start recorded on the caller is replayed into a new activity, so the list receives
        // exactly the extras that start put in the intent.
        KnowledgeListActivity activity = Robolectric.buildActivity(KnowledgeListActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rcv_knowledge);
        // Rows are bound asynchronously; polling for two children waits until both points are on
        // screen.
        await(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.label_unlearn).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.label_master).getVisibility());
    }
}
