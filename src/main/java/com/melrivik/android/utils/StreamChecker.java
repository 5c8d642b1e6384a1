package com.melrivik.android.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tells from a file's head whether it can be imported as a subject: an exported subject is a zip archive,
 * so its head is a zip local file header ("PK\3\4"). The stream is read and closed.
 */
public class StreamChecker {
    private static final byte[] ZIP_HEADER = {0x50, 0x4b, 0x03, 0x04};

    public static boolean isSupported(InputStream inputStream) {
        try {
            for (byte b : ZIP_HEADER) {
                if (inputStream.read() != b) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
