package com.melrivik.android.manager.service.message;

import com.melrivik.android.model.msg.BaseMsg;

/**
 * 消息监听器
 */
public interface MessageListener {

    /**
     * 收到消息
     *
     * @param message 消息
     */
    void onMessage(BaseMsg message);
}
