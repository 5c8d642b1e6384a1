/*
 * A list of SendMessageResponse items with a has_more flag and a next_id string.
 */
package com.melrivik.android.model.api;

import java.util.List;

public class MsgListResponse {
    public List<SendMessageResponse> message_list;
    public boolean has_more;
    public String next_id;
}
