/*
 * Base for small FIFO pools. acquire returns a queued object after reset, or creates one when the
 * queue is empty. release queues non-null objects until maxSize is reached and drops any extra
 * ones.
 */
package com.melrivik.android.widget;

import java.util.LinkedList;
import java.util.Queue;

abstract class ObjectPool<T> {

    private Queue<T> pool;
    private int maxSize;

    public ObjectPool(int max) {
        this.maxSize = max;
        pool = new LinkedList<>();
    }

    public T acquire() {
        if (pool.size() == 0) {
            return create();
        } else {
            return reset(pool.poll());
        }
    }

    public void release(T t) {
        if (t != null && pool.size() < maxSize) {
            pool.offer(t);
        }
    }

    protected abstract T create();

    protected abstract T reset(T t);
}
