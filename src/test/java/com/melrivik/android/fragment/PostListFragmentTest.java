package com.melrivik.android.fragment;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SignedIn.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.sync.PostRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The posts tab: the posts of the public store, newest first, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {

    @Test
    public void listsThePostsNewestFirstAndOpensOne() throws Exception {
        SignedIn.newUser();
        storePost("older", 1000L, "http://127.0.0.1/older");
        storePost("newer", 2000L, "http://127.0.0.1/newer");
        // MainActivity's tab tags are hidden strings, all "": its posts tab shows the home tab again, so the tab is hosted here
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostListFragment fragment = PostListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rcv);
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("newer", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        first.itemView.performClick();
        idle();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/newer", page.getStringExtra(H5Activity.EXTRA_URL));
        H5Activity shown = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        assertEquals("newer", ((TextView) shown.findViewById(R.id.common_title)).getText().toString());
    }

    /** A post in the posts' store: their database's name is hidden (""), so no pull reaches them on the sync stand-in. */
    private static void storePost(String title, long lastModify, String link) throws Exception {
        Map<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("body", title + " text");
        post.put("link", link);
        post.put("last_modify", lastModify);
        DocumentRevision rev = new DocumentRevision();
        rev.setBody(DocumentBodyFactory.create(post));
        PostRepository.getInstance().getStore().database().create(rev);
    }
}
