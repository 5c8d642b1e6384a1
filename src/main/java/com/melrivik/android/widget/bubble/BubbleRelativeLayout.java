/*
 * Draws a white rounded bubble with a 1dp border and a triangular leg behind the children of a
 * RelativeLayout. setBubbleParams chooses the leg's side and its position along that side. onDraw
 * rebuilds the whole outline from the current size on each draw. The body is inset by legHeight on
 * every side, and the constructor's equal padding keeps the children inside it.
 */
package com.melrivik.android.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a rounded bubble with a leg (a small triangle) on one side.
 * The leg sits at legOffset along its side and points out of the bubble; the padding keeps
 * the children inside the bubble.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * Static, so every constructor overwrites it with 8dp of its own density for all instances. It
     * holds 20 only before the first construction.
     */
    public static int legHeight = 20;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubblePath = new Path();
    private final RectF bubbleRect = new RectF();
    private final float cornerRadius;
    private BubbleLegOrientation legOrientation = BubbleLegOrientation.LEFT;
    /**
     * Measured in view pixels from the left for top or bottom legs, and from the top for left or
     * right legs; onDraw clamps it.
     */
    private float legOffset;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        legHeight = (int) (8 * density);
        cornerRadius = 6 * density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.parseColor("#FFD0D4DA"));
        // A ViewGroup skips onDraw by default; without this the bubble would never be drawn.
        setWillNotDraw(false);
        setPadding(legHeight, legHeight, legHeight, legHeight);
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float legOffset) {
        this.legOrientation = orientation;
        this.legOffset = legOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bubbleRect.set(legHeight, legHeight, getWidth() - legHeight, getHeight() - legHeight);
        bubblePath.reset();
        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // the leg: a triangle whose base lies on the bubble's side, kept clear of the corners
        boolean horizontal = legOrientation == BubbleLegOrientation.TOP || legOrientation == BubbleLegOrientation.BOTTOM;
        float min = (horizontal ? bubbleRect.left : bubbleRect.top) + cornerRadius + legHeight;
        float max = (horizontal ? bubbleRect.right : bubbleRect.bottom) - cornerRadius - legHeight;
        // Example at density 2 (leg 16, corner 12) in a view 300 wide: the body spans 16 to 284,
        // so the leg centre is clamped to 44..256. Its base, ±16 around the centre, then stays
        // within 28..272, clear of the corners. If the view is too small for min to stay at or
        // below max, the result is min.
        float at = Math.max(min, Math.min(max, legOffset));
        Path leg = new Path();
        switch (legOrientation) {
            case TOP:
                leg.moveTo(at - legHeight, bubbleRect.top);
                // The tip reaches the view's edge, into the padding strip that the body leaves
                // free.
                leg.lineTo(at, 0);
                leg.lineTo(at + legHeight, bubbleRect.top);
                break;
            case BOTTOM:
                leg.moveTo(at - legHeight, bubbleRect.bottom);
                leg.lineTo(at, getHeight());
                leg.lineTo(at + legHeight, bubbleRect.bottom);
                break;
            case RIGHT:
                leg.moveTo(bubbleRect.right, at - legHeight);
                leg.lineTo(getWidth(), at);
                leg.lineTo(bubbleRect.right, at + legHeight);
                break;
            default:
                leg.moveTo(bubbleRect.left, at - legHeight);
                leg.lineTo(0, at);
                leg.lineTo(bubbleRect.left, at + legHeight);
                break;
        }
        leg.close();
        // The union makes the leg and body one outline, so the stroke draws no line across the
        // leg's base.
        bubblePath.op(leg, Path.Op.UNION);
        canvas.drawPath(bubblePath, fillPaint);
        canvas.drawPath(bubblePath, strokePaint);
        // The bubble comes first; the children are drawn after onDraw, on top of it.
        super.onDraw(canvas);
    }
}
