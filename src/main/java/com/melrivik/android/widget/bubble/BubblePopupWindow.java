/*
 * Shows a view inside a BubbleRelativeLayout in a popup placed on one side of an anchor view, with
 * the bubble's leg pointing back at the anchor. setBubbleContent must be called before any show or
 * measure call, because those read the content view and the bubble layout. showWithGravity
 * toggles: if the popup is already showing, it only dismisses it. The offset field sets the upward
 * lift for TOP placement, while the offset argument positions the leg.
 */
package com.melrivik.android.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {
    private final Context context;
    private BubbleRelativeLayout legLayout;
    private int offset;

    /**
     * Focusable so the popup receives input. Clipping is off so it may extend past the screen
     * edges, and the transparent drawable adds a background without painting anything.
     */
    public BubblePopupWindow(Context context) {
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public BubblePopupWindow setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public void setBubbleContent(View view) {
        legLayout = new BubbleRelativeLayout(context);
        legLayout.setBackgroundColor(Color.TRANSPARENT);
        legLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(legLayout);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Places the bubble above the anchor with the leg at half the content width; for example,
     * content 200px wide puts the leg at 100.
     */
    public void showNear(View view) {
        showWithGravity(view, Gravity.TOP, (float) (getContentWidth() / 2));
    }

    public void showNearWithGravity(View v, int gravity) {
        showWithGravity(v, gravity, (float) (getContentWidth() / 2));
    }

    public void showWithGravity(View view, int gravity, float offset) {
        // The bubble's leg points back toward the anchor, opposite to the gravity.
        BubbleRelativeLayout.BubbleLegOrientation legOrientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
        // An unmatched gravity keeps the LEFT leg, but the method then returns without showing
        // anything.
        if (!isShowing()) {
            if (gravity != Gravity.LEFT) {
                if (gravity == Gravity.RIGHT) {
                    legOrientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                } else if (gravity == Gravity.TOP) {
                    legOrientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                } else if (gravity == Gravity.BOTTOM) {
                    legOrientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                }
            } else {
                legOrientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
            }

            legLayout.setBubbleParams(legOrientation, offset);
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            if (gravity != Gravity.LEFT) {
                if (gravity != Gravity.RIGHT) {
                    if (gravity != Gravity.TOP) {
                        if (gravity != Gravity.BOTTOM) {
                            return;
                        }
                        // BOTTOM drops the popup below the anchor, centred horizontally: an anchor
                        // 100px wide and a popup 300px wide give x = (100 - 300) / 2 = -100.
                        showAsDropDown(view, (view.getMeasuredWidth() - getWidth()) / 2, 0);
                        return;
                    }
                    // TOP lifts the popup by the offset field plus two leg heights plus the anchor
                    // height, so the bubble ends up above the anchor.
                    showAsDropDown(view, (view.getMeasuredWidth() - getWidth()) / 2,
                            (this.offset + (BubbleRelativeLayout.legHeight * 2) + view.getMeasuredHeight()) * -1);
                    return;
                }
                // RIGHT uses an absolute screen position starting at the anchor's right edge,
                // raised by half the anchor's height.
                showAtLocation(view, Gravity.NO_GRAVITY, locations[0] + view.getWidth(),
                        locations[1] - view.getHeight() / 2);
                return;
            }

            // LEFT starts one content width to the left, so the bubble ends at the anchor's left
            // edge.
            showAtLocation(view, Gravity.NO_GRAVITY, locations[0] - getContentWidth(),
                    locations[1] - view.getHeight() / 2);
            return;
        }
        dismiss();
    }

    public int getContentHeight() {
        // Both specs as 0 means UNSPECIFIED, so the content reports its natural size, whatever the
        // width set on the popup.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    public int getContentWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }
}
