package com.melrivik.android.fragment;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SyncedSubject.put;
import static com.melrivik.android.SyncedSubject.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.appcompat.app.AppCompatActivity;

import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewCardFragmentTest {

    /**
     * The review cards, where a card is relearned in a room and its note edited: the review tab (hosted here as
     * MainActivity would, whose tab tags are all hidden) loads the current subject's cards and puts up
     * ReviewCardFragment.newInstance(first card), which puts the model and the type under one hidden key; the card's
     * view then reads the type's "" as its model and stops.
     */
    @Test
    public void theReviewCardStopsWhereItsModelAndTypeShareAKey() throws Exception {
        String user = SignedIn.newUser();
        UserManager.getInstance().setCurrentSubject(put(user, subject("review-a", true), "review-a-k1", "review-a-k2"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ReviewFragment tab = ReviewFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        assertThrows(ClassCastException.class, () -> await(() -> false));
        ReviewCardFragment card = (ReviewCardFragment) tab.getChildFragmentManager().findFragmentById(R.id.review_container);
        assertEquals("", card.requireArguments().get(ReviewCardFragment.EXTRA_MODEL));
    }
}
