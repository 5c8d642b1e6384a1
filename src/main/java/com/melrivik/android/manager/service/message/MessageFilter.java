package com.melrivik.android.manager.service.message;

import com.melrivik.android.model.msg.BaseMsg;

/**
 * 消息分发前过滤器
 */
public interface MessageFilter {
    /**
     * 过滤消息
     *
     * @param message 消息
     * @return 是否允许
     */
    boolean accept(BaseMsg message);
}
