/*
 * A pool of RectF objects built on ObjectPool. New instances start blank, and reset empties a
 * rectangle to all zeros before it is reused.
 */
package com.melrivik.android.widget;

import android.graphics.RectF;

class RectFPool extends ObjectPool<RectF> {

    public RectFPool(int maxCapacity) {
        super(maxCapacity);
    }

    @Override
    protected RectF create() {
        return new RectF();
    }

    @Override
    protected RectF reset(RectF rectF) {
        rectF.setEmpty();
        return rectF;
    }

}
