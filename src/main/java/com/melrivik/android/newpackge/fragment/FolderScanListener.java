/*
 * Passes a folder scan's results into ImportSubjectFragment. Each found file goes to addFoundFile,
 * which drops rejected files and duplicates, and the end of the scan goes to onScanFinished, which
 * may then ask for storage access.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.newpackge.scan.ScanListener;

class FolderScanListener implements ScanListener {
    final ImportSubjectFragment owner;

    FolderScanListener(ImportSubjectFragment fragment) {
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
