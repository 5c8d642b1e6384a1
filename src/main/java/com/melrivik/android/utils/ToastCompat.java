/*
 * Keeps one reusable Toast. On API 25 and lower, the static block resolves two reflective fields
 * once, and hookToast uses them to replace the toast's inner handler with a ToastHandler that
 * wraps the original.
 */
package com.melrivik.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.newpackge.codec.ConstantDecoder;

import java.lang.reflect.Field;

public class ToastCompat {
	private static Toast toast = null;
	private static Field tnField = null;
	private static Field tnHandlerField = null;
	
	private static void hookToast(Toast toast) {
		try {
			// This is a no-op when the static block resolved nothing, which happens on newer APIs
			// or after a failed lookup.
			if (tnField != null && toast != null) {
				Object tn = tnField.get(toast);
				Handler handler = (Handler) tnHandlerField.get(tn);
				tnHandlerField.set(tn, new ToastHandler(handler));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Toast makeToast(Context context, int resId, int duration) {
		return makeToastText(context, context.getString(resId), duration);
	}
	
	public static Toast makeToastText(Context context, String text, int duration) {
		// Only the first call creates the toast, so its context and duration persist. For example,
		// a later call with LENGTH_SHORT after a first LENGTH_LONG still shows a long toast, and
		// only the text changes.
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
			hookToast(toast);
		}
		toast.setText(text);
		return toast;
	}
	
	static {
		try {
			// N_MR1 is API 25, so the reflection runs only up to that level.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
				tnField = Toast.class.getDeclaredField(ScoreResultFinal.xorDecode(""));
				tnField.setAccessible(true);
				tnHandlerField = tnField.getType().getDeclaredField(ConstantDecoder.decode(""));
				tnHandlerField.setAccessible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
