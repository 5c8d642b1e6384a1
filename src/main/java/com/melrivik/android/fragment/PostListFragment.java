/*
 * Shows a pull-to-refresh list of posts and opens a tapped post in a web page screen.
 * onViewCreated sets up the refresh spinner and the recycler with its adapter, then starts the
 * first load. Each load, whether first or from a pull, subscribes to the repository stream on an
 * IO thread and delivers on the main thread to onPostsLoaded or onPostsFailed. The adapter reads
 * the shared posts list directly, so the handlers change that list in place.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.R;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.adapter.PostAdapter;
import com.melrivik.android.model.post.PostModel;
import com.melrivik.android.sync.PostRepository;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.JoinCampHelper;
import com.melrivik.android.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表
 */
public class PostListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Handed by reference to the adapter, so it must be changed in place and followed by a notify
     * call; assigning a new list would leave the adapter showing the old data.
     */
    private final List<PostModel> posts = new ArrayList<>();
    private PostAdapter adapter;
    private LinearLayout bannerContainer;

    public static PostListFragment newInstance() {
        return new PostListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bannerContainer = view.findViewById(R.id.camp_banner_container);
        refreshLayout = view.findViewById(R.id.refresh);
        // The spinner colour is read through requireContext, which is only valid while attached,
        // as it is during onViewCreated.
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(requireContext(), R.color.text_highlight_3));
        refreshLayout.setOnRefreshListener(this::loadPosts);
        RecyclerView recyclerView = view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter = new PostAdapter(posts);
        // The click position indexes posts directly, which matches the adapter because both use
        // the same list.
        adapter.setOnItemClickListener((adapter, itemView, position) -> onItemClick(adapter, itemView, position));
        recyclerView.setAdapter(adapter);
        loadPosts();
        JoinCampHelper.getInstance().bindCampView(requireActivity(), bannerContainer);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position){
        PostModel post = posts.get(position);
        EventReporter.sendTextLabel(post._id);
        H5Activity.start(requireActivity(), post.title, post.link, true);
    }

    private void loadPosts() {
        // Shows the spinner for both the first load and a pull; only the two result handlers turn
        // it off. The subscription is not stored, so each pull starts another independent one.
        refreshLayout.setRefreshing(true);
        PostRepository.getInstance()
                .observePosts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPostsLoaded, this::onPostsFailed);
    }

    private void onPostsLoaded(List<PostModel> postModelList) {
        // Results can arrive after the fragment is detached; a null context means the views may be
        // gone, so nothing is touched.
        if(getContext() == null){
            return;
        }
        refreshLayout.setRefreshing(false);
        // Clearing before adding replaces the whole content; an empty result leaves an empty list
        // on screen.
        posts.clear();
        posts.addAll(postModelList);
        adapter.notifyDataSetChanged();
    }

    private void onPostsFailed(Throwable e) {
        // The trace is printed before the attach check, so failures are logged even after the
        // fragment is gone.
        e.printStackTrace();
        if (getContext() == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        ToastUtils.showToastRes(R.string.network_or_other_error);
    }
}
