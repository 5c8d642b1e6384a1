/*
 * Carries out the four folder requests for ImportSubjectFragment by asking FileScanner for folder
 * access from the fragment's activity. Each passes its own request code from 1 to 4.
 * onActivityResult treats any code other than REQUEST_CHECK_MORE as a folder result, so these must
 * stay different from it.
 */
package com.melrivik.android.newpackge.fragment;

import com.melrivik.android.newpackge.scan.FileScanner;
import com.melrivik.android.utils.WidgetPinHelper;

class FolderRequestsImpl implements FolderRequests {
    final ImportSubjectFragment owner;

    FolderRequestsImpl(ImportSubjectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void requestFolder1() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 1);
    }

    @Override
    public void requestFolder2() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 2);
    }

    @Override
    public void requestFolder3() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 3);
    }

    @Override
    public void requestFolder4() {
        FileScanner.getInstance().requestFolderAccess(this.owner.requireActivity(), WidgetPinHelper.xorDecode(""), 4);
    }
}
