/*
 * Pool of Matrix objects: new ones come from the Matrix constructor, and reused ones are reset to
 * identity before they are handed out.
 */
package com.melrivik.android.widget;

import android.graphics.Matrix;

class MatrixPool extends ObjectPool<Matrix> {

    public MatrixPool(int max) {
        super(max);
    }

    @Override
    protected Matrix create() {
        return new Matrix();
    }

    @Override
    protected Matrix reset(Matrix matrix) {
        matrix.reset();
        return matrix;
    }
}
