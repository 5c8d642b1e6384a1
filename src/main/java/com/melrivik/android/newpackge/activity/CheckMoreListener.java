package com.melrivik.android.newpackge.activity;

import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.newpackge.scan.ScanListener;

class CheckMoreListener implements ScanListener {

    final CheckMoreActivity activity;

    CheckMoreListener(CheckMoreActivity checkMoreActivity) {
        this.activity = checkMoreActivity;
    }

    private void addResult(ScannedFile scannedFile) {
        this.activity.adapter.addData(scannedFile);
    }

    @Override
    public void onFileFound(String name, ScannedFile scannedFile, boolean accepted) {
        if (accepted) {
            this.activity.runOnUiThread(() -> this.addResult(scannedFile));
        }
    }

    private void dismissDialog() {
        this.activity.loadingDialog.dismiss();
    }

    @Override
    public void onFinished() {
        this.activity.runOnUiThread(() -> this.dismissDialog());
    }
}
