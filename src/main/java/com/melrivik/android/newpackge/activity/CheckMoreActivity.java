/*
 * Shows the files found by a deep scan of the media store and hands the tapped one back to whoever
 * started it. onCreate builds the list over an empty FileListAdapter, shows a cancellable progress
 * HUD and starts FileScanner.scanMedia with its deep flag set to true, reporting to a
 * CheckMoreListener. A tap sets RESULT_OK with that row's path under EXTRA_PATH and finishes the
 * activity.
 */
package com.melrivik.android.newpackge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melrivik.android.R;
import com.melrivik.android.activity.BaseActivity;
import com.melrivik.android.newpackge.adapter.FileListAdapter;
import com.melrivik.android.newpackge.scan.FileScanner;

import java.util.ArrayList;

/** "Check more" of the import page: the deep scan of the media store for subject files; the file tapped goes back to it. */
public class CheckMoreActivity extends BaseActivity {
    /**
     * Key of the result extra that holds the chosen path; ImportSubjectFragment reads it when its
     * REQUEST_CHECK_MORE request returns.
     */
    public static final String EXTRA_PATH = "path";

    FileListAdapter adapter;
    KProgressHUD loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_more);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.common_title)).setText(R.string.check_more_title);

        RecyclerView recyclerView = findViewById(R.id.file_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(R.layout.item_file_list, new ArrayList<>(), true);
        adapter.setOnItemClickListener(this::onFileClick);
        recyclerView.setAdapter(adapter);

        // Cancellable, so the user can dismiss the HUD while the scan is still running.
        loadingDialog = KProgressHUD.create(this).setCancellable(true).show();
        FileScanner.scanMedia(this, true, new CheckMoreListener(this));
    }

    private void onBackClick(View v) {
        Tracker.onClick(v);
        finish();
    }

    private void onFileClick(BaseQuickAdapter quickAdapter, View v, int position) {
        // The position indexes the adapter's current data, so the path returned is the one of the
        // row that was tapped.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, adapter.getData().get(position).getPath()));
        finish();
    }
}
