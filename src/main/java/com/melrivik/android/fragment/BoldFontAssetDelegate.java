package com.melrivik.android.fragment;

import android.graphics.Typeface;

import com.airbnb.lottie.FontAssetDelegate;

class BoldFontAssetDelegate extends FontAssetDelegate {

    final ChatFragment facade;

    BoldFontAssetDelegate(ChatFragment chatFragment) {
        this.facade = chatFragment;
    }

    @Override
    public Typeface fetchFont(String fontFamily) {
        return Typeface.DEFAULT_BOLD;
    }
}
