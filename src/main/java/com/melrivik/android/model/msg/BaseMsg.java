/*
 * Common base for room messages: id, sender uid, creation time, an owner flag and a message type
 * that may be set once. Subclass constructors fill id and created_at, and MsgCenter.newMsg sets
 * the type right after creating each message.
 */
package com.melrivik.android.model.msg;

import com.melrivik.android.model.couchdbresponse.ErrorResponse;
import com.melrivik.android.utils.Assert;

import java.io.Serializable;

public class BaseMsg implements Serializable {
    protected String id;
    public String uid;
    protected long created_at;

    private boolean is_owner;

    /**
     * -1 marks the type as unset, and setMsgType checks for it.
     */
    private int msg_type = -1;

    public void setMsgType(int msg_type) {
        // 只能设置一次
        Assert.check(this.msg_type == -1, ErrorResponse.decodeString(""));
        this.msg_type = msg_type;
    }

    public int getMsgType() {
        return msg_type;
    }

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void markAsOwner() {
        this.is_owner = true;
    }

    public boolean isOwner() {
        return is_owner;
    }
}
