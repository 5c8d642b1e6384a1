/*
 * Handles the storage permission result for ImportSubjectFragment: a full grant prepares the
 * fragment and starts a media scan reported to a MediaScanListener, while a partial grant or a
 * denial shows the permission tip view with a toast.
 */
package com.melrivik.android.newpackge.fragment;

import android.view.View;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melrivik.android.R;
import com.melrivik.android.newpackge.scan.FileScanner;
import com.melrivik.android.utils.ToastUtils;

import java.util.List;

class PermissionCallback implements OnPermissionCallback {
    final ImportSubjectFragment owner;

    PermissionCallback(ImportSubjectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            this.owner.prepareScan();
            FileScanner.scanMedia(this.owner.requireActivity(), false, new MediaScanListener(this));
            return;
        }
        this.owner.permissionTipView.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this.owner.requireActivity().getString(R.string.obtain_some_permissions_successfully));
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // When the user chose never to be asked again, the app's permission settings screen is
        // opened instead, because the system will no longer show the request.
        if (never) {
            ToastUtils.showToast(this.owner.requireActivity().getString(R.string.grant_storage_permission));
            XXPermissions.startPermissionActivity(this.owner.requireActivity(), permissions);
            return;
        }
        this.owner.permissionTipView.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this.owner.requireActivity().getString(R.string.grant_storage_permission_failed));
    }
}
