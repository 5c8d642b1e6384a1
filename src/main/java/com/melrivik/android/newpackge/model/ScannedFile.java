package com.melrivik.android.newpackge.model;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A file found on the device: a document in a granted folder, or a file from the media store.
 * For a document the path is its content uri.
 */
public class ScannedFile {
    private final String name;
    private final String path;

    public ScannedFile(DocumentFile document) {
        this.name = document.getName();
        this.path = document.getUri().toString();
    }

    public ScannedFile(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
