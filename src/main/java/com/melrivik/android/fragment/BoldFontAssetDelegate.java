/*
 * Lottie font delegate that returns the default bold typeface for every font lookup, whatever
 * family the animation asks for, so all animation text renders bold.
 */
package com.melrivik.android.fragment;

import android.graphics.Typeface;

import com.airbnb.lottie.FontAssetDelegate;

class BoldFontAssetDelegate extends FontAssetDelegate {

    final ChatFragment fragment;

    BoldFontAssetDelegate(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public Typeface fetchFont(String fontFamily) {
        return Typeface.DEFAULT_BOLD;
    }
}
