package com.melrivik.android.manager.service.common;

/**
 * 资源加载回调
 */
public interface LoadCallback<T> {

    /**
     * 加载成功
     *
     * @param data 资源
     */
    void onSuccess(T data);

    /**
     * 回调出现错误
     *
     * @param error 错误
     */
    void onError(Exception error);

    /**
     * 加载结束
     */
    void onComplete();
}
