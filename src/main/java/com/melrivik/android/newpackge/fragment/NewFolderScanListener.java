package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.newpackge.scan.ScanListener;

class NewFolderScanListener implements ScanListener {
    final ImportSubjectFragment owner;

    NewFolderScanListener(ImportSubjectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onFileFound(String name, ScannedFile scannedFile, boolean accepted) {
        ImportSubjectFragment.addFoundFile(this.owner, name, scannedFile, accepted);
    }

    @Override
    public void onFinished() {
        this.owner.onScanFinished();
    }
}
