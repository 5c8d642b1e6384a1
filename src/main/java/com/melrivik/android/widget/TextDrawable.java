/*
 * A TextView that shows up to three compound drawables, left, top and right, at fixed pixel sizes
 * instead of their intrinsic sizes. Drawables and sizes come from the TextDrawable styleable, and
 * each size defaults to 20dp. Setters replace a drawable at runtime and call invalidate. onMeasure
 * sets each drawable's bounds to its configured size, and onDraw passes the drawables to
 * setCompoundDrawables, with the bottom slot always null.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;

public class TextDrawable extends AppCompatTextView {
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable topDrawable;
    /**
     * The context is kept for the resource-id setters, which load drawables through its Resources.
     */
    private final Context context;
    private int leftWidth;
    private int leftHeight;
    private int rightWidth;
    private int rightHeight;
    private int topWidth;
    private int topHeight;

    public TextDrawable(Context context) {
        super(context);
        this.context = context;
        loadAttributes(context, null);
    }

    public TextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(context, attrs);
    }

    public TextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        // All six sizes start at 20dp. This gives views created in code, and sides without an XML
        // drawable, a size when a drawable is set later.
        leftWidth = leftHeight = rightWidth = rightHeight = topWidth = topHeight = CommonUtils.dpToPx(context, 20);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable);
            leftDrawable = typedArray.getDrawable(R.styleable.TextDrawable_leftDrawable);
            rightDrawable = typedArray.getDrawable(R.styleable.TextDrawable_rightDrawable);
            topDrawable = typedArray.getDrawable(R.styleable.TextDrawable_topDrawable);

            // Size attributes are read only for sides that have a drawable in XML; other sides
            // keep the 20dp default. getDimensionPixelOffset truncates to whole pixels, so 18.5px
            // becomes 18.
            if (leftDrawable != null) {
                leftWidth = typedArray.getDimensionPixelOffset(
                        R.styleable.TextDrawable_leftDrawableWidth,
                        CommonUtils.dpToPx(context, 20));
                leftHeight = typedArray.getDimensionPixelOffset(
                        R.styleable.TextDrawable_leftDrawableHeight,
                        CommonUtils.dpToPx(context, 20));
            }

            if (rightDrawable != null) {
                rightWidth = typedArray.getDimensionPixelOffset(
                        R.styleable.TextDrawable_rightDrawableWidth,
                        CommonUtils.dpToPx(context, 20));
                rightHeight = typedArray.getDimensionPixelOffset(
                        R.styleable.TextDrawable_rightDrawableHeight,
                        CommonUtils.dpToPx(context, 20));
            }

            if (topDrawable != null) {
                topWidth = typedArray.getDimensionPixelOffset(
                        R.styleable.TextDrawable_topDrawableWidth,
                        CommonUtils.dpToPx(context, 20));
                topHeight = typedArray.getDimensionPixelOffset(
                        R.styleable.TextDrawable_topDrawableHeight,
                        CommonUtils.dpToPx(context, 20));
            }

            // The TypedArray must be recycled once all attributes have been read.
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Bounds are set after super.onMeasure on every measure pass, with the top-left corner at
        // 0,0. This overrides whatever bounds the drawable already had.
        if (leftDrawable != null) leftDrawable.setBounds(0, 0, leftWidth, leftHeight);
        if (rightDrawable != null) rightDrawable.setBounds(0, 0, rightWidth, rightHeight);
        if (topDrawable != null) topDrawable.setBounds(0, 0, topWidth, topHeight);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The drawables are assigned during drawing, so the setters take effect through this call
        // rather than directly.
        this.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
    }

    public void setDrawableLeft(Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
        invalidate();
    }

    /**
     * The drawable is loaded through the stored context's Resources. Its size comes from the
     * bounds that onMeasure sets.
     */
    public void setDrawableLeft(@DrawableRes int leftImageId) {
        leftDrawable = context.getResources().getDrawable(leftImageId);
        invalidate();
    }

    public void setDrawableRight(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
        invalidate();
    }

    public void setDrawableRight(@DrawableRes int rightImageId) {
        this.rightDrawable = context.getResources().getDrawable(rightImageId);
        invalidate();
    }

    public void setDrawableTop(Drawable topDrawable) {
        this.topDrawable = topDrawable;
        invalidate();
    }

    public void setDrawableTop(@DrawableRes int topImageId) {
        this.topDrawable = context.getResources().getDrawable(topImageId);
        invalidate();

    }
}
