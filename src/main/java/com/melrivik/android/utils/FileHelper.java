package com.melrivik.android.utils;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.melrivik.android.App;
import com.melrivik.android.model.api.LoginBody;

import java.io.File;

/**
 * A file's Uri for other apps: through the app's FileProvider from API 24 on, as CommonUtils.buildFileIntent does.
 */
public class FileHelper {

    public static Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(App.getContext(), LoginBody.decodeXorString(""), file);
        }
        return Uri.fromFile(file);
    }
}
