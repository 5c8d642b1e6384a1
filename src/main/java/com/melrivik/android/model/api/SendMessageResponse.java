/*
 * One stored chat message with its ids, sender, time, type and payload. StringJsonAdapter keeps
 * the payload as raw JSON text rather than a parsed object.
 */
package com.melrivik.android.model.api;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SendMessageResponse {
    public String id;
    public String chatroom_id;
    public String from_user_id;
    public String time;
    public String type;

    @JsonAdapter(StringJsonAdapter.class)
    public String payload;

    public static class StringJsonAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Writes the string as raw JSON, not as a quoted string, so the value must already be
            // valid JSON text.
            out.jsonValue(value);
        }

        @Override
        public String read(JsonReader in) {
            // Parses whatever JSON value comes next, whether object, array or primitive, and keeps
            // its text, so an object payload arrives as a string such as {"a":1}.
            return JsonParser.parseReader(in).toString();
        }
    }
}
