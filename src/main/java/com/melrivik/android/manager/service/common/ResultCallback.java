package com.melrivik.android.manager.service.common;

/**
 * 通用结果回调
 */
public interface ResultCallback<T> {

    /**
     * 调用结果
     *
     * @param data  数据
     * @param error 异常
     */
    void onResult(T data, Exception error);
}
