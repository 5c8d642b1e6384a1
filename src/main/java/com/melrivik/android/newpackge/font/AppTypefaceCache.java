/*
 * Lazily creates one shared Typeface from an app asset on the first request and returns that same
 * instance afterwards.
 */
package com.melrivik.android.newpackge.font;

import android.graphics.Typeface;

import com.melrivik.android.App;
import com.melrivik.android.model.api.JoinRoomBody;

/**
 * 统一加载 app/src/main/assets/ 下的字体
 */
public class AppTypefaceCache {

    /**
     * Null until the first getTypeface call, then holds the single shared instance.
     */
    private static Typeface typeface;

    public static Typeface getTypeface() {
        // The outer check skips locking once the font is loaded; the inner check stops two threads
        // that both passed the outer one from each creating a Typeface.
        if (typeface == null) {
            synchronized (AppTypefaceCache.class) {
                if (typeface == null) {
                    typeface = Typeface.createFromAsset(App.getContext().getAssets(), JoinRoomBody.decodeXorString(""));
                }
            }
        }
        return typeface;
    }

}
