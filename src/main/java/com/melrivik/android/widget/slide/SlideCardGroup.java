/*
 * A scroll container holding one card that also turns over-scroll drags into paging. addContent
 * adds the adapter's view once; prepareLayout then finds the sibling header and next-hint views
 * and sizes this view to the height of the enclosing SlideLayout. dispatchTouchEvent sees each
 * event before normal scrolling. Dragging down at the top slides the header in, and dragging up at
 * the bottom lifts this view and shows the hint, both through LinearLayout top margins clamped to
 * -60dp..0. On release, a far enough pull calls onSlideIn or onSlideOut if hasPrevious or hasNext
 * allowed it; otherwise both margins spring back.
 */
package com.melrivik.android.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;

public class SlideCardGroup extends ScrollView {

    private ViewGroup rootGroup;

    private PrepareListener prepareListener;

    private View contentView;

    private View headerView;

    private View nextView;

    public SlideCardGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideCardGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrepareListener(PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    public SlideCardGroup addContent(SlideAdapter adapter) {
        // Only adds a view while there is no child, so later calls are ignored. The layout step is
        // posted here, and DOWN and MOVE events also call it.
        if (this.getChildCount() == 0) {
            View view = adapter.createView(getContext());
            this.addView(view);
            post(this::prepareLayout);
        }
        return this;
    }

    private void prepareLayout() {
        // The setup runs once: once contentView is cached, later calls return at once. header and
        // nextTv are looked up in the parent, not inside this view.
        if (contentView == null && getChildCount() != 0) {
            contentView = getChildAt(0);
            headerView = ((ViewGroup) (getParent())).findViewById(R.id.header);
            nextView = ((ViewGroup) (getParent())).findViewById(R.id.nextTv);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            // The parent must be a LinearLayout, since the params are cast to
            // LinearLayout.LayoutParams.
            layoutParams.height = getRootHeight();
            setLayoutParams(layoutParams);
        }
    }

    private int getRootHeight() {
        // Walks up from the parent until it meets a SlideLayout and keeps it in rootGroup, so
        // later calls skip the walk.
        while (!(rootGroup instanceof SlideLayout)) {
            rootGroup = (ViewGroup) (rootGroup == null ? getParent() : rootGroup.getParent());
        }
        return rootGroup.getMeasuredHeight();
    }

    /**
     * Raw Y of the previous event; each MOVE handles only the distance since that event.
     */
    float lastTouchY = 0F;

    /**
     * Set on the first move in each direction, so the listener is asked only once per direction;
     * actionReady holds its answer.
     */
    boolean pullingDown = false;
    boolean pullingUp = false;
    boolean actionReady = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // The drag handling runs alongside normal ScrollView handling, and no event is consumed
        // here.
        return super.dispatchTouchEvent(ev);
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                actionReady = false;
                prepareLayout();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pullingDown = false;
                pullingUp = false;

                float maxMoveDistance = CommonUtils.dpToPx(getContext(), 60);

                LinearLayout.LayoutParams headerLayout = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                LinearLayout.LayoutParams contentLayout = (LinearLayout.LayoutParams) getLayoutParams();

                // With 60dp as the range, onSlideIn needs the header above -40dp, more than 20dp
                // out of its -60dp rest position. onSlideOut needs this view lifted more than
                // 20dp. Both pulls are divided by 5, so each needs a drag of more than 100dp. When
                // a callback fires, the margins are left as they are.
                if (headerLayout.topMargin > ((-2 * maxMoveDistance / 3)) && actionReady) {
                    if (prepareListener != null) {
                        prepareListener.onSlideIn();
                    }
                } else if (contentLayout.topMargin < (-1 * maxMoveDistance / 3) && actionReady) {
                    if (prepareListener != null) {
                        prepareListener.onSlideOut();
                    }
                } else {
                    resetHeader();
                    resetContent();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                prepareLayout();
                float deltaY = event.getRawY() - lastTouchY;

                // Dragging down moves the header only at the top of the scroll, and at a fifth of
                // the finger distance. moveContent gets the full distance, but its clamp at 0
                // means it can only bring a lifted view back down.
                if (deltaY > 0) {
                    if (this.getScrollY() == 0) {
                        moveHeader(deltaY / 5);
                        if (prepareListener != null && !pullingDown) {
                            pullingDown = true;
                            pullingUp = false;
                            actionReady = prepareListener.hasPrevious();
                        }
                    }
                    moveContent(deltaY);
                } else if (deltaY < 0) {
                    // Dragging up moves the header back at full finger speed. Only when scrolled
                    // to the bottom is this view lifted, at a fifth of the distance, with the next
                    // hint shown.
                    moveHeader(deltaY);
                    if (this.getScrollY() + this.getMeasuredHeight() >= contentView.getMeasuredHeight()) {
                        nextView.setVisibility(View.VISIBLE);
                        moveContent(deltaY / 5);

                        if (prepareListener != null && !pullingUp) {
                            pullingUp = true;
                            pullingDown = false;
                            actionReady = prepareListener.hasNext();
                        }
                    }
                }
                lastTouchY = event.getRawY();
                break;
            default:
                break;
        }
    }

    /**
     * Margins are clamped to -60dp..0, and -60dp is the header's hidden rest position set by
     * resetHeader.
     */
    private void moveHeader(float moveY) {
        LinearLayout.LayoutParams headerLayout = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        headerLayout.topMargin = (int) (headerLayout.topMargin + moveY);
        headerLayout.topMargin = Math.max(headerLayout.topMargin, CommonUtils.dpToPx(getContext(), -60));
        headerLayout.topMargin = Math.min(0, headerLayout.topMargin);
        headerView.setLayoutParams(headerLayout);
    }

    private void moveContent(float moveY) {
        LinearLayout.LayoutParams contentLayout = (LinearLayout.LayoutParams) getLayoutParams();
        contentLayout.topMargin = (int) (contentLayout.topMargin + moveY);
        contentLayout.topMargin = Math.max(contentLayout.topMargin, CommonUtils.dpToPx(getContext(), -60));
        contentLayout.topMargin = Math.min(0, contentLayout.topMargin);
        setLayoutParams(contentLayout);
    }

    public void resetHeader() {
        if (headerView == null) return;
        LinearLayout.LayoutParams headerLayout = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        headerLayout.topMargin = CommonUtils.dpToPx(getContext(), -60);
        headerView.setLayoutParams(headerLayout);
    }

    /**
     * Also hides the next hint again while keeping its space (INVISIBLE, not GONE).
     */
    public void resetContent() {
        LinearLayout.LayoutParams contentLayout = (LinearLayout.LayoutParams) getLayoutParams();
        contentLayout.topMargin = 0;
        setLayoutParams(contentLayout);
        if (nextView != null) {
            nextView.setVisibility(View.INVISIBLE);
        }
    }

}
