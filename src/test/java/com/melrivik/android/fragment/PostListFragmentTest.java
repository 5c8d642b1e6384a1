/*
 * Drives the posts tab inside a bare FragmentActivity, over posts written straight into
 * PostRepository's document store. Each test first signs in a fresh user with SignedIn.newUser and
 * stores its documents. It then commits the fragment and polls with await until the asynchronous
 * load settles. One test checks the list order, taps the first row and follows the started intent
 * into H5Activity. The other stores a post whose last_modify is text rather than a number and
 * expects the error toast.
 */
package com.melrivik.android.fragment;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SignedIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The posts tab: the posts of the public store, newest first, each opening its page; a load that fails says so. */
@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {

    @Test
    public void listsThePostsNewestFirstAndOpensOne() throws Exception {
        SignedIn.newUser();
        // The two posts differ in their last_modify values, 1000 and 2000, and the test expects
        // the 2000 post ("newer") at adapter position 0.
        storePost("older", 1000L, "http://127.0.0.1/older");
        storePost("newer", 2000L, "http://127.0.0.1/newer");
        // MainActivity's tab tags are hidden strings, all "": its posts tab shows the home tab again, so the tab is hosted here
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostListFragment fragment = PostListFragment.newInstance();
        // commitNow runs the transaction synchronously, so requireView on the next line already
        // finds the fragment's view; a plain commit would leave it queued.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.rcv);
        // Waits for both the item count and a bound holder at position 1.
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid that row
        // out, so the count alone is not enough before reading the holders.
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("newer", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        first.itemView.performClick();
        // Idle drains the main looper so that the start caused by the click is recorded before the
        // shadow is asked for it.
        idle();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/newer", page.getStringExtra(H5Activity.EXTRA_URL));
        // The recorded intent is used to build a real H5Activity. The title check therefore shows
        // that the post's title travels in the intent along with EXTRA_URL.
        H5Activity shown = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        assertEquals("newer", ((TextView) shown.findViewById(R.id.common_title)).getText().toString());
        // the secure page's plain-HTTP scripts and frames are refused
        WebView web = (WebView) ((FrameLayout) shown.findViewById(R.id.web_container)).getChildAt(0);
        // The page's WebView is the first child of web_container, and its settings must report the
        // never-allow mixed content mode.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        SignedIn.newUser();
        Map<String, Object> post = new HashMap<>();
        post.put("title", "dated");
        // Holds text where the other test stores a long. This is the only post, and the test
        // expects loading it to end in the network-or-other error toast.
        post.put("last_modify", "yesterday");
        DocumentRevision dated = store(post);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostListFragment fragment = PostListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SwipeRefreshLayout refresh = fragment.requireView().findViewById(R.id.refresh);
        // Waits only for the spinner to stop, which happens whether the load succeeded or failed;
        // the toast assertion below tells the two apart.
        await(() -> !refresh.isRefreshing());
        // Removes the revision this test created, after the load has settled. The toast checked
        // next was raised before this point.
        PostRepository.getInstance().getStore().database().delete(dated);
        assertEquals(host.getString(R.string.network_or_other_error), ShadowToast.getTextOfLatestToast());
    }

    /** A post in the posts' store: their database's name is hidden (""), so no pull reaches them on the sync stand-in. */
    private static void storePost(String title, long lastModify, String link) throws Exception {
        Map<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("body", title + " text");
        post.put("link", link);
        post.put("last_modify", lastModify);
        store(post);
    }

    /**
     * Wraps the map as a new document body and creates it in the repository's database. create
     * returns the saved revision, which a caller can keep and later delete.
     */
    private static DocumentRevision store(Map<String, Object> post) throws Exception {
        DocumentRevision rev = new DocumentRevision();
        rev.setBody(DocumentBodyFactory.create(post));
        return PostRepository.getInstance().getStore().database().create(rev);
    }
}
