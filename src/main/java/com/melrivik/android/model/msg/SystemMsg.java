/*
 * System message whose payload is a SystemExtra; like NormalMsg, its constructor stamps the id,
 * local creation time and current user id. It is Serializable through BaseMsg.
 */
package com.melrivik.android.model.msg;

import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.msg.extra.SystemExtra;

public class SystemMsg extends BaseMsg {
    public SystemExtra extra;

    private SystemMsg() {

    }

    public SystemMsg(String id) {
        this.id = id;
        this.created_at = System.currentTimeMillis(); // 本地创建时间
        this.uid = UserManager.getInstance().getUserId();
    }
}
