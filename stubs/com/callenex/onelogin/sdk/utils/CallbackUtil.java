// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package com.callenex.onelogin.sdk.utils;

import com.callenex.onelogin.sdk.client.SubCallback;

public class CallbackUtil {

    /** callback may be null (a page opened without one). */
    public static void doCallback(SubCallback callback, boolean success, String result) {
        if (callback != null) {
            callback.onResult(success, result);
        }
    }
}
