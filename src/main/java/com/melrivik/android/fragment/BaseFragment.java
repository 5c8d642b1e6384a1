package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()} as the fragment's view.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    // Set by a fragment that must reload its data when it is shown again
    protected boolean needRefresh;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected void bindRootView(View view) {
        rootView = view;
    }

    // Hook for a subclass to look up its views
    protected void initView(View view) {
    }
}
