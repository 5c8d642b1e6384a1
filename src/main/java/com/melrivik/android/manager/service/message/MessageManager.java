/*
 * Declares a message hub where listeners and filters are registered and BaseMsg instances are
 * dispatched. Asynchronous work reports through a ResultCallback, which carries either the data or
 * an Exception.
 */
package com.melrivik.android.manager.service.message;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.NormalMsg;

public interface MessageManager {
    void addListener(MessageListener listener);

    void removeListener(MessageListener listener);

    void addFilter(MessageFilter filter);

    void stopTimers();

    void dispatchMessage(BaseMsg message);

    void sendSystemNotice(int eventType, String data);

    /**
     * The callback receives a NormalMsg, the same type that is passed in.
     */
    void localizeImages(NormalMsg msgData, ResultCallback<NormalMsg> callback);

    void removeAllListeners();

    void saveMessage(String chatId, BaseMsg message, ResultCallback<Boolean> callback);
}
