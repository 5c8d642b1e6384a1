package com.melrivik.android.newpackge.scan;

import com.melrivik.android.newpackge.model.ScannedFile;

public interface ScanListener {
    void onFileFound(String name, ScannedFile scannedFile, boolean accepted);

    void onFinished();
}
