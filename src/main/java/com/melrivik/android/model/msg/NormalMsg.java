/*
 * User-authored message whose payload is a NormalExtra; the public constructor stamps the id, the
 * local creation time and the current user's id.
 */
package com.melrivik.android.model.msg;

import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.msg.extra.NormalExtra;

import java.io.Serializable;

public class NormalMsg extends BaseMsg implements Serializable {
    public NormalExtra extra;

    private NormalMsg() {

    }

    public NormalMsg(String id) {
        this.id = id;
        this.created_at = System.currentTimeMillis(); // 本地创建时间
        this.uid = UserManager.getInstance().getUserId();
    }
}
