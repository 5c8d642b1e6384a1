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
	private static Field toastMessageField = null;
	private static Field toastTnField = null;
	
	private static void hookToast(Toast toast) {
		try {
			if (toastMessageField != null && toast != null) {
				Object obj = toastMessageField.get(toast);
				Handler handler = (Handler) toastTnField.get(obj);
				toastTnField.set(obj, new ToastHandler(handler));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Toast makeToast(Context context, int resId, int duration) {
		return makeToastText(context, context.getString(resId), duration);
	}
	
	public static Toast makeToastText(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
			hookToast(toast);
		}
		toast.setText(text);
		return toast;
	}
	
	static {
		try {
			if (Build.VERSION.SDK_INT <= 25) {
				toastMessageField = Toast.class.getDeclaredField(ScoreResultFinal.xorDecode(""));
				toastMessageField.setAccessible(true);
				toastTnField = toastMessageField.getType().getDeclaredField(ConstantDecoder.decode(""));
				toastTnField.setAccessible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
