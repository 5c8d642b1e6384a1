package com.melrivik.android.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;

import com.melrivik.android.App;
import com.melrivik.android.widget.DeskTopWidgetProvider;

public class WidgetPinHelper {
    /**
     * Returns true on API 26+ when the launcher supports pin requests, whether it refreshed
     * widgets, requested a pin, or did nothing. It returns false on older versions or unsupported
     * launchers.
     */
    public static boolean requestPinWidget(boolean forceRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager manager = App.getContext().getSystemService(AppWidgetManager.class);
            ComponentName myProvider = new ComponentName(App.getContext(), DeskTopWidgetProvider.class);

            if (manager.isRequestPinAppWidgetSupported()) {

                int[] ids = manager.getAppWidgetIds(myProvider);
                // Existing widgets are refreshed. A pin request is made only when none exist and
                // forceRequest is set.
                if (ids != null && ids.length > 0) {
                    DeskTopWidgetProvider.updateWidgets(manager, ids);
                } else if (forceRequest) {
                    manager.requestPinAppWidget(myProvider, null, null);
                }

                return true;
            }
        }

        return false;
    }

    // Decodes a string XOR-masked with two alternating keys, walking from the end.
    public static String xorDecode(Object o){
        // A non-String argument throws ClassCastException.
        char []chars = ((String) o).toCharArray();
        int index = chars.length;
        char[] c = new char[index];
        // Keys alternate from the end: the last char is XORed with 0x55, the one before with 0x6B,
        // and so on. For length 3, indices 2, 1 and 0 get 0x55, 0x6B and 0x55; for length 2,
        // indices 1 and 0 get 0x55 and 0x6B.
        for(index--; index >= 0; index--) {
            c[index] = (char) (chars[index] ^ 0x55);
            --index;
            if (index < 0) {
                break;
            }
            c[index] = (char) (chars[index] ^ 0x6B);
        }
        String strValue = new String(c);
        return strValue;
    }
};
