/*
 * Shows a small text tip in a BubblePopupWindow next to an anchor. The text is measured at the
 * requested width to get its height, and that height becomes the popup's offset for TOP placement.
 * The offset argument sets where the leg sits.
 */
package com.melrivik.android.widget.bubble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;

public class BubbleTipHelper {

    public static void showTip(View anchor, String text, int gravity, int width, int offset) {
        Context context = anchor.getContext();
        BubblePopupWindow bubblePopup = new BubblePopupWindow(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        int padding = CommonUtils.dpToPx(context, 8.0F);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(12);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_line));
        // Measures at the given width minus both paddings with unbounded height; for example,
        // width 300 with 8dp = 24px padding measures at 252px.
        textView.measure(View.MeasureSpec.makeMeasureSpec(width - padding * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = textView.getMeasuredHeight();
        FrameLayout layout = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(lp);
        layout.addView(textView);
        bubblePopup.setBubbleContent(layout);
        // The popup is fixed to the given width and wraps its height, with the text centred
        // horizontally inside it.
        bubblePopup.setSize(width, WindowManager.LayoutParams.WRAP_CONTENT);
        bubblePopup.setOffset(h).showWithGravity(anchor, gravity, offset);
    }
}
