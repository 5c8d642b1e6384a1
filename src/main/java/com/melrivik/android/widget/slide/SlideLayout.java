/*
 * Pages between neighbouring models by stacking two SlideChildLayout pages in a FrameLayout and
 * animating their top margins. Calls to hasNext or hasPrevious reach it from each page; they fetch
 * the neighbour through the adapter and park the spare page below or above. onSlideOut or
 * onSlideIn then moves both pages by the current height over 300 ms. When the animation ends the
 * pages swap roles and the ModelListener is told the new model. The layout also serves as each
 * page's SlideAdapter, forwarding every call to the adapter given to setAdapter.
 */
package com.melrivik.android.widget.slide;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;

public class SlideLayout<T> extends FrameLayout implements PrepareListener, SlideAdapter<T> {

    private SlideChildLayout currentLayout;
    private SlideChildLayout nextLayout;
    private SlideAdapter adapter;

    private T currentModel;
    private T nextModel;
    private ModelListener modelListener;

    public SlideLayout(Context context) {
        super(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pages exist only after this runs from setAdapter, so setAdapter must come before
     * setModel or any slide.
     */
    private void init(Context context) {
        currentLayout = new SlideChildLayout(context);
        nextLayout = new SlideChildLayout(context);
        currentLayout.setPrepareListener(this);
        currentLayout.setAdapter(this);
        nextLayout.setPrepareListener(this);
        nextLayout.setAdapter(this);
        addView(nextLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // currentLayout is added last, so it is drawn above nextLayout while both are visible.
        addView(currentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public SlideLayout setAdapter(SlideAdapter adapter) {
        this.adapter = adapter;
        // Calling setAdapter again discards both pages and builds new ones; currentModel is kept
        // but not shown until setModel runs.
        removeAllViews();
        init(getContext());
        return this;
    }

    public SlideLayout setModel(T model) {
        currentModel = model;
        currentLayout.setModel(model);
        return this;
    }

    public SlideLayout setModelListener(ModelListener modelListener) {
        this.modelListener = modelListener;
        return this;
    }

    public T getCurrentModel() {
        return currentModel;
    }

    public View getCurrentView() {
        return currentLayout.getCurrentView();
    }

    @Override
    public boolean hasNext() {
        // While a slide runs, no neighbour is fetched and the spare page is left alone.
        if (animating) {
            return false;
        }
        return showNext();
    }

    @Override
    public boolean hasPrevious() {
        if (animating) {
            return false;
        }
        return showPrevious();
    }

    private boolean showNext() {
        if (nextLayout != null && adapter != null) {
            nextModel = getNext(currentModel);
            if (nextModel == null) {
                ToastUtils.showToastRes(R.string.meet_last_one);
                return false;
            }
            // Reset before binding, so the reused page starts scrolled to the top with its card
            // recycled.
            nextLayout.reset();
            // Park the incoming layout directly below the current one
            LayoutParams layoutParams = (LayoutParams) nextLayout.getLayoutParams();
            // With a current height of 800 px, the spare page starts at top 800, just below the
            // visible one.
            layoutParams.topMargin = currentLayout.getMeasuredHeight();
            nextLayout.setLayoutParams(layoutParams);
            nextLayout.setModel(nextModel);
            nextLayout.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    private boolean showPrevious() {
        if (currentLayout != null && adapter != null) {
            nextModel = getPrevious(currentModel);
            if (nextModel == null) {
                ToastUtils.showToastRes(R.string.meet_first_one);
                return false;
            }
            nextLayout.reset();
            // Park the incoming layout above the current one
            LayoutParams layoutParams = (LayoutParams) nextLayout.getLayoutParams();
            // Parked a further CommonUtils.dpToPx(getContext(), 60) higher; if that call yields
            // 120 and the height is 800, the top margin is -920.
            layoutParams.topMargin = (currentLayout.getMeasuredHeight() + CommonUtils.dpToPx(getContext(), 60.0F)) * -1;
            nextLayout.setLayoutParams(layoutParams);
            nextLayout.setModel(nextModel);
            nextLayout.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    private void setTopMargin(SlideChildLayout target, int top) {
        LayoutParams layoutParams = (LayoutParams) target.getLayoutParams();
        layoutParams.topMargin = top;
        target.setLayoutParams(layoutParams);
    }

    boolean animating = false;

    /**
     * Runs at animation end: the incoming page becomes current and the old one is reset and
     * hidden. The model advances only when a neighbour was prepared.
     */
    final void swapLayouts() {
        SlideChildLayout tmp = currentLayout;
        currentLayout = nextLayout;
        nextLayout = tmp;
        tmp.reset();
        nextLayout.setVisibility(GONE);
        if (nextModel != null) {
            currentModel = nextModel;
            if (modelListener != null) {
                modelListener.onModelChanged(currentModel);
            }
        }
        nextModel = null;
    }

    /**
     * One listener instance is shared by every animator started below.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimationEndListener(this);

    @Override
    public void onSlideOut() {
        if (animating) {
            return;
        }
        animating = true;
        // The height is read once, so both pages move by the height measured when the slide
        // starts.
        int height = currentLayout.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(0, height).setDuration(300);
        animator.addUpdateListener(animation -> onAnimateUp(height, animation));
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Slide-out frame: with height 800 and offset 300, the current page sits at -300 and the spare
     * at 500; at offset 800 they reach -800 and 0.
     */
    private void onAnimateUp(int height, ValueAnimator animation) {
        int offset = (Integer) animation.getAnimatedValue();
        setTopMargin(currentLayout, -1 * offset);
        setTopMargin(nextLayout, height - offset);
    }

    @Override
    public void onSlideIn() {
        if (animating) {
            return;
        }
        animating = true;
        int height = currentLayout.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(0, height).setDuration(300);
        animator.addUpdateListener(animation -> onAnimateDown(height, animation));
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Slide-in frame: the current page moves down by offset while the spare goes from -height to
     * 0. With height 800 and offset 300, they are at 300 and -500.
     */
    private void onAnimateDown(int height, ValueAnimator animation) {
        int offset = (Integer) animation.getAnimatedValue();
        setTopMargin(currentLayout, offset);
        setTopMargin(nextLayout, offset - height);
    }

    @Override
    public View createView(Context context) {
        // These forwarding methods return null or do nothing until an adapter is set.
        return adapter != null ? adapter.createView(context) : null;
    }

    @Override
    public void bindView(View view, T data) {
        if (adapter != null) {
            adapter.bindView(view, data);
        }
    }

    @Override
    public void recycleView(View view) {
        if (adapter != null) {
            adapter.recycleView(view);
        }
    }

    @Override
    public T getNext(T data) {
        return adapter != null ? (T) adapter.getNext(data) : null;
    }

    @Override
    public T getPrevious(T data) {
        return adapter != null ? (T) adapter.getPrevious(data) : null;
    }
}
