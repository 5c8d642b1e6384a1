// Stand-in for Android-PickerView's WheelView (com.contrarywind): written from this app's callers, not the real library.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

/**
 * A vertical wheel of the adapter's items: the item in the middle band is the current one; dragging turns the wheel,
 * which settles on the nearest item when released. A cyclic wheel goes round past its last item.
 */
public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private boolean cyclic;
    private int itemsVisibleCount = 7;
    private int textXOffset;
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.GRAY;
    private final float itemHeight;
    /** How far the wheel has turned, in pixels: item i is centred when it is i * itemHeight. */
    private float scrollY;
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(density);
        itemHeight = 2.2f * textPaint.getTextSize();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        scrollY = currentItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(scrollY / itemHeight);
        return cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    public void setDividerColor(int dividerColor) {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    public void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setItemsVisibleCount(int visibleCount) {
        // The count is kept as given, even or odd, whereas the library's wheel rounds an even
        // count up to the next odd one.
        this.itemsVisibleCount = visibleCount;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * itemsVisibleCount), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float bandTop = centerY - itemHeight / 2;
        float bandBottom = centerY + itemHeight / 2;
        canvas.drawLine(0, bandTop, getWidth(), bandTop, dividerPaint);
        canvas.drawLine(0, bandBottom, getWidth(), bandBottom, dividerPaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float x = getWidth() / 2f + textXOffset;
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2;
        int first = (int) Math.floor(scrollY / itemHeight) - itemsVisibleCount / 2 - 1;
        for (int i = first; i <= first + itemsVisibleCount + 2; i++) {
            if (!cyclic && (i < 0 || i >= count)) {
                continue;
            }
            // Items are drawn flat and at one size, whereas the library's wheel draws them curved,
            // shrinking toward its top and bottom edges.
            float y = centerY + i * itemHeight - scrollY;
            textPaint.setColor(y > bandTop && y < bandBottom ? textColorCenter : textColorOut);
            canvas.drawText(String.valueOf(adapter.getItem(Math.floorMod(i, count))), x, y - textCenter, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollY += lastTouchY - event.getY();
                lastTouchY = event.getY();
                if (!cyclic) {
                    scrollY = Math.max(0, Math.min((getItemsCount() - 1) * itemHeight, scrollY));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release only snaps to the nearest item: in this stub a fast swipe does not keep
                // the wheel turning and no listener hears of the new item, unlike the library's
                // wheel, which flings on and then reports the item it stops on.
                setCurrentItem(Math.round(scrollY / itemHeight));
                return true;
            default:
                return true;
        }
    }
}
