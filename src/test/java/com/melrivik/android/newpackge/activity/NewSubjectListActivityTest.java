/*
 * Drives NewSubjectListActivity under Robolectric, with subjects placed in the user's stores by
 * SyncedSubject.put. The carousel test opens AddSubjectFragment from the title bar, swipes to a
 * subject and taps its button. It then checks the current subject, ownership and a RESULT_OK
 * finish. The stage test sets a stage score and expects a tap on the first stage button to start
 * ChatActivity. The export test goes through SubjectPickerFragment's card menu, expects the share
 * step to throw, then imports the written ZIP as another user.
 */
package com.melrivik.android.newpackge.activity;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SyncedSubject.put;
import static com.melrivik.android.SyncedSubject.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.fragment.AddSubjectFragment;
import com.melrivik.android.fragment.SubjectPickerFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.StreamChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

/** The subjects screen, on the REST and sync stand-ins: adding and switching subjects, a stage test, export. */
@RunWith(RobolectricTestRunner.class)
public class NewSubjectListActivityTest {

    @Test
    public void aSubjectIsAddedAndSwitchedToInTheCarousel() throws Exception {
        String user = SignedIn.newUser();
        // Two subjects are stored and carousel-a is made current. The test then expects carousel-b
        // to show the add button and carousel-a the learn button.
        SubjectModel learning = put(user, subject("carousel-a", true), "carousel-a-k1");
        put(user, subject("carousel-b", false), "carousel-b-k1");
        UserManager.getInstance().setCurrentSubject(learning);

        // Adding carousel-b must switch to it, mark it owned in the user's store, and finish the
        // activity with RESULT_OK.
        NewSubjectListActivity activity = openCarouselOn("carousel-b", "Add this subject");
        assertEquals("carousel-b", UserManager.getInstance().getCurrentSubject().subjectId);
        assertTrue(UserDataStore.getInstance().getSubject("carousel-b").owned);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second activity is opened on carousel-a, which shows the learn button and switches the
        // current subject back.
        openCarouselOn("carousel-a", "Learn this subject");
        assertEquals("carousel-a", UserManager.getInstance().getCurrentSubject().subjectId);
    }

    @Test
    public void anUntestedStageOpensItsTestRoom() throws Exception {
        SubjectModel learning = subject("stage-a", true);
        // With periodScore1 at -2, the test expects the first stage button to open the test room.
        learning.periodScore1 = -2;
        put(SignedIn.newUser(), learning, "stage-a-k1");
        UserManager.getInstance().setCurrentSubject(learning);

        NewSubjectListActivity activity = Robolectric.buildActivity(NewSubjectListActivity.class).setup().get();
        View stageTest = activity.findViewById(R.id.btn_test_1);
        // The click listener is set only after the screen has loaded, so the test waits for it
        // before clicking.
        await(stageTest::hasOnClickListeners);
        stageTest.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportingASubjectStopsAtTheHiddenFileProviderAfterWritingAZipThatImportsBack() throws Exception {
        SubjectModel learning = put(SignedIn.newUser(), subject("export-a", true), "export-a-k1", "export-a-k2");
        UserManager.getInstance().setCurrentSubject(learning);

        NewSubjectListActivity activity = Robolectric.buildActivity(NewSubjectListActivity.class).setup().get();
        RecyclerView current = activity.findViewById(R.id.rcv);
        // The current-subject list shows one row once loaded. Tapping it puts
        // SubjectPickerFragment into fragment_container.
        await(() -> current.getChildCount() == 1);
        current.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof SubjectPickerFragment);
        RecyclerView cards = page.requireView().findViewById(R.id.rcv);
        await(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.card_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card's more button opens a popup window, and its second row starts the export.
        RecyclerView menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rcv);
        menu.getChildAt(1).performClick();
        // the share intent asks FileProvider for the file's uri under a hidden authority, which no provider has
        IllegalArgumentException shareError = assertThrows(IllegalArgumentException.class, () -> await(() -> false));
        assertTrue(shareError.getMessage().contains("authority"));

        // The ZIP is named after the subject id in the activity's cache directory. It must pass
        // StreamChecker before it is imported.
        File zip = new File(activity.getCacheDir(), "export-a.zip");
        assertTrue(StreamChecker.isSupported(new FileInputStream(zip)));
        // A new user imports without replace, which succeeds because this user has no export-a
        // yet. Both points come through, and the subject becomes owned.
        SignedIn.newUser();
        FileInputStream exported = new FileInputStream(zip);
        SubjectModel imported = SignedIn.call(cb -> ManagerRegistry.getStudyRepository().importSubject(exported, false, cb));
        assertEquals(2, imported.knowledgeNum);
        assertTrue(UserDataStore.getInstance().getSubject("export-a").owned);
    }

    /** Opens the carousel of subjects with the title bar's add button, swipes to the subject and taps its button. */
    private static NewSubjectListActivity openCarouselOn(String subjectId, String button) throws Exception {
        NewSubjectListActivity activity = Robolectric.buildActivity(NewSubjectListActivity.class).setup().get();
        activity.findViewById(R.id.common_right_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof AddSubjectFragment);
        RecyclerView carousel = page.requireView().findViewById(R.id.rcv);
        // The carousel's order of the two subjects is not fixed, so the target's position is
        // looked up rather than assumed.
        await(() -> carousel.getAdapter().getItemCount() == 2);
        List<SubjectModel> cards = ((BaseQuickAdapter) carousel.getAdapter()).getData();
        int position = subjectId.equals(cards.get(0).subjectId) ? 0 : 1;
        carousel.smoothScrollToPosition(position);
        // Two seconds of main-looper time let the smooth scroll settle before the button text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView add = page.requireView().findViewById(R.id.add_subject);
        assertEquals(button, add.getText().toString());
        add.performClick();
        // Tapping the button must end with the activity finishing, which the wait observes.
        await(activity::isFinishing);
        return activity;
    }
}
