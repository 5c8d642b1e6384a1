/*
 * Builds share intents: a chooser wrapping an intent that carries text, and a file intent whose
 * URI comes from FileHelper and whose MIME type is inferred from the file's extension.
 */
package com.melrivik.android.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melrivik.android.model.couchdb.Statistic;

import java.io.File;

/**
 * 文件分享工具
 */
public class FileShareUtils {

    /**
     * 创建附带文本的选择器 Intent
     */
    public static Intent createShareChooser(String title, String text) {
        Intent intent = new Intent(Statistic.decodeString(""));
        intent.setType(Statistic.decodeString(""));
        intent.putExtra(Statistic.decodeString(""), text);
        // createChooser wraps the intent so the system shows an app picker with the given title.
        return Intent.createChooser(intent, title);
    }

    /**
     * 创建携带文件的 Intent
     */
    public static Intent createFileIntent(File file) {
        Intent intent = new Intent();
        intent.setAction(Statistic.decodeString(""));
        intent.putExtra(Statistic.decodeString(""), FileHelper.getUriForFile(file));
        intent.setType(getMimeType(file.getAbsolutePath()));
        return intent;
    }

    /**
     * 根据路径推断 MIME 类型
     */
    private static String getMimeType(String path) {
        // The type starts as a decoded default and stays there when the path has no extension.
        String type = Statistic.decodeString("");
        String ext = CommonUtils.getFileExtension(path);
        if (!TextUtils.isEmpty(ext)) {
            // The extension is lower-cased before the lookup, so "PNG" and "png" resolve the same
            // way.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            if (type == null) {
                // An unknown extension falls back to a decoded prefix followed by the lower-cased
                // extension.
                type = Statistic.decodeString("") + ext.toLowerCase();
            }
        }
        return type;
    }
}
