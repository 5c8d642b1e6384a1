/*
 * Gson type token subclass that captures the full generic type List of Knowledge, so a JSON array
 * can be parsed into that list type even though generics are erased at run time.
 */
package com.melrivik.android.fragment;

import com.google.gson.reflect.TypeToken;
import com.melrivik.android.model.learn.Knowledge;

import java.util.List;

class KnowledgeListTypeToken extends TypeToken<List<Knowledge>> {

    final ChatFragment fragment;

    KnowledgeListTypeToken(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }
}
