/*
 * Two file helpers: getOrCreateDir finds or makes a named folder under the app's external files
 * directory, and readText reads at most size chars of text from a stream and closes it.
 */
package com.melrivik.android.newpackge.util;

import android.text.TextUtils;

import com.melrivik.android.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppFileUtils {
    public static File getOrCreateDir(String dirName) {
        assert !TextUtils.isEmpty(dirName);
        File dir = new File(App.getContext().getExternalFilesDir(null), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String readText(InputStream is, int size) {
        char[] buffer = new char[size];
        int length = 0;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            int read;
            // One read may return fewer chars than asked, so this loops until the buffer is full
            // or read returns -1. Example: size 10 with reads of 6 and then 4 gives length 10.
            while (length < buffer.length && (read = br.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, the chars read so far are still returned.
        return String.valueOf(buffer, 0, length);
    }
}
