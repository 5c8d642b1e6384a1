package com.melrivik.android.fragment;

import static com.melrivik.android.TestUser.await;
import static com.melrivik.android.TestUser.signIn;
import static com.melrivik.android.TestUser.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewCardFragmentTest {

    /**
     * The review cards, where a card is relearned in a room and its note edited: the review tab asks for the current
     * subject's cards, which count the user's wrong questions through a query whose index name is hidden (empty at run
     * time, which the store refuses), so no card comes and the tab says so.
     */
    @Test
    public void theReviewTabStopsAtTheWrongQuestionsIndex() throws Exception {
        signIn("13900000201");
        UserManager.getInstance().setCurrentSubject(subject("review-a", true, "review-a-k1", "review-a-k2"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ReviewFragment tab = ReviewFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        TextView empty = tab.requireView().findViewById(R.id.review_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.review_no_cards), empty.getText().toString());
        assertNull(tab.getChildFragmentManager().findFragmentById(R.id.review_container));
        Exception[] error = {null};
        ManagerRegistry.getDbHelper().fetchAllReviews("review-a", (reviews, e) -> error[0] = e);
        await(() -> error[0] != null);
        assertEquals("indexName", error[0].getMessage());
    }
}
