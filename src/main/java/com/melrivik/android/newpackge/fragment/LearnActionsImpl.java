package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.newpackge.scan.FileScanner;
import com.melrivik.android.utils.WidgetPinHelper;

class LearnActionsImpl implements LearnActions {
    final ImportSubjectFragment owner;

    LearnActionsImpl(ImportSubjectFragment fragment) {
        this.owner = fragment;
    }

    @Override // com.melrivik.android.newpackge.fragment.LearnActions
    public void startPractice() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 1);
    }

    @Override // com.melrivik.android.newpackge.fragment.LearnActions
    public void startMockExam() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 2);
    }

    @Override // com.melrivik.android.newpackge.fragment.LearnActions
    public void startFinalExam() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 3);
    }

    @Override // com.melrivik.android.newpackge.fragment.LearnActions
    public void startRecordExam() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 4);
    }
}
