// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package com.callenex.onelogin.sdk.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
