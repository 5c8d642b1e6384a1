/*
 * One slide page that inflates a container holding a SlideCardGroup and gives that group the
 * adapter to fill. It keeps the group's first child as the view that every setModel and reset goes
 * to. It registers itself as the group's PrepareListener and passes each call up to its own
 * listener, answering false or doing nothing when none is set.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrivik.android.R;

public class SlideChildLayout<T> extends LinearLayout implements PrepareListener {

    private SlideCardGroup cardGroup;
    private View currentView;
    private SlideAdapter adapter;
    private PrepareListener prepareListener;

    public SlideChildLayout(Context context) {
        super(context);
        init(context);
    }

    public SlideChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_container_layout, this);
        cardGroup = findViewById(R.id.container);
        cardGroup.setPrepareListener(this);
    }

    /**
     * Call before setModel or reset: currentView is assigned only here, and without an adapter
     * nothing is bound or recycled.
     */
    public SlideChildLayout setAdapter(SlideAdapter adapter) {
        this.adapter = adapter;
        cardGroup.addContent(adapter);
        currentView = cardGroup.getChildAt(0);
        return this;
    }

    public View getCurrentView() {
        return currentView;
    }

    public void setModel(T model) {
        if (adapter != null) {
            adapter.bindView(currentView, model);
        }
    }

    public void setPrepareListener(PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    @Override
    public boolean hasNext() {
        return prepareListener != null && prepareListener.hasNext();
    }

    @Override
    public boolean hasPrevious() {
        return prepareListener != null && prepareListener.hasPrevious();
    }

    @Override
    public void onSlideOut() {
        if (prepareListener != null) {
            prepareListener.onSlideOut();
        }
    }

    @Override
    public void onSlideIn() {
        if (prepareListener != null) {
            prepareListener.onSlideIn();
        }
    }

    /**
     * Returns the page to a fresh state before it is reused for another model: header and content
     * reset, scrolled to the top, card recycled through the adapter.
     */
    public void reset() {
        if (cardGroup == null) {
            return;
        }
        cardGroup.resetHeader();
        cardGroup.resetContent();
        cardGroup.scrollTo(0, 0);
        if (adapter != null) {
            adapter.recycleView(currentView);
        }
    }
}
