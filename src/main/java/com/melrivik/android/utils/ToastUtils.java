/*
 * Shows a short toast from a string or string resource on any thread, skipping null or empty text.
 */
package com.melrivik.android.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrivik.android.App;

public class ToastUtils {

  public static void showToastRes(int res) {
    showToast(App.getContext().getString(res));
  }

  public static void showToast(String content) {
    if (TextUtils.isEmpty(content)) {
      return;
    }

    // Off the main thread, the call is re-posted. showToastOnMain re-enters showToast, which then
    // passes this check and shows the toast with the application context.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      AppExecutors.runOnMainThread(() -> showToastOnMain(content));
      return;
    }

    ToastCompat.makeToastText(App.getContext()
            , content, Toast.LENGTH_SHORT).show();
  }

  private static void showToastOnMain(String content) {
    showToast(content);
  }
}
