/*
 * Declares four folder-access requests, one for each folder button of the import page.
 */
package com.melrivik.android.newpackge.fragment;

public interface FolderRequests {
    void requestFolder1();

    void requestFolder2();

    void requestFolder3();

    void requestFolder4();
}
