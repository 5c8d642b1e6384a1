/*
 * Gson type token for a List<String>, holding the chat activity it was created for.
 */
package com.melrivik.android.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ChatStringListToken extends TypeToken<List<String>> {
    final ChatActivity activity;

    ChatStringListToken(ChatActivity activity) {
        this.activity = activity;
    }
}
