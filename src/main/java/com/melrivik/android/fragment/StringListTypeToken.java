/*
 * Gson TypeToken subclass that captures the List<String> type for deserialization. It also keeps a
 * ChatFragment reference.
 */
package com.melrivik.android.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
    final ChatFragment fragment;

    StringListTypeToken(ChatFragment fragment) {
        this.fragment = fragment;
    }
}
