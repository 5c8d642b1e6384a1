package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.newpackge.scan.ScanListener;

class ExamItemListener implements ScanListener {
    final /* synthetic */ UserSession owner;

    ExamItemListener(UserSession userSession) {
        this.owner = userSession;
    }

    @Override // com.melrivik.android.newpackge.scan.ScanListener
    public void onFileFound(String path, ScannedFile exam, boolean isNew) {
        UserSession.access$7600(this.owner, path, exam, isNew);
    }

    @Override // com.melrivik.android.newpackge.scan.ScanListener
    public void onFinished() {
        this.owner.onScanFinished();
    }
}
