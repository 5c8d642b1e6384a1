/*
 * Describes a modified chat record: id, revision, time, chat room, sender, type and a payload
 * typed as some BaseMsg subclass. It also has two prefix constants, each decoded once when the
 * class loads.
 */
package com.melrivik.android.model.couchdbresponse;

import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.newpackge.text.StringDecoder;

public class ModifiedResponse<T extends BaseMsg> {

    /**
     * Both constants are assigned in the static block below, so they are fixed once class
     * initialisation finishes.
     */
    public static final String MODIFIED_PREFIX_EVENT_;
    public static final String MODIFIED_PREFIX_DATA;
    static {
        MODIFIED_PREFIX_EVENT_ = CreateRoomBody.decodeXorString("");
        MODIFIED_PREFIX_DATA = StringDecoder.decodeString("");
    }
    public String id;
    public String rev;
    public String time;
    public String chatroom_id;
    public String from_user_id;
    public String type;
    public T payload;

}
