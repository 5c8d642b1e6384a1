/*
 * Creates, binds and resets card views and finds neighbouring items, where null means there is
 * none.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.view.View;

public interface SlideAdapter<T> {

    View createView(Context context);

    void bindView(View view, T data);

    void recycleView(View view);

    T getNext(T data);

    T getPrevious(T data);
}
