/*
 * Feeds a media-store scan into ImportSubjectFragment through the PermissionCallback that owns it.
 * Each reported file goes straight into the adapter; at the end the list is redrawn and
 * onScanFinished updates the status.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.newpackge.scan.ScanListener;

class MediaScanListener implements ScanListener {
    final PermissionCallback owner;

    MediaScanListener(PermissionCallback permissionCallback) {
        this.owner = permissionCallback;
    }

    @Override
    public void onFileFound(String name, ScannedFile scannedFile, boolean accepted) {
        this.owner.owner.fileAdapter.addData(scannedFile);
    }

    @Override
    public void onFinished() {
        this.owner.owner.refreshExamList();
        this.owner.owner.onScanFinished();
    }
}
