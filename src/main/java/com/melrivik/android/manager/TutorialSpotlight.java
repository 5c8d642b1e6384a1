/*
 * Shows one-time tutorial spotlights over views. Each public tip method asks UserManager whether
 * its tip is due, and when it is, highlights the view and marks the tip shown. showSpotlight posts
 * the work to the view, builds an overlay with a frame matching the view plus a tip image above or
 * below it, and starts a Spotlight with a rounded rectangle around the view. A click on the
 * overlay view found by its tag closes the spotlight and forwards the click to the caller's
 * listener. Pixel dimensions are computed once and kept in static fields.
 */
package com.melrivik.android.manager;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.Strings;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.shape.RoundedRectangle;

public class TutorialSpotlight {

    public static final String tutorialTag = ConfigResponse.decode("");


    private static final String layoutTag = Strings.unscramble("");
    /**
     * Zero means not yet computed; initDimens uses topPadding as that flag.
     */
    private static int topPadding = 0;
    private static int marginPx = 0;
    private static int radiusPx = 0;

    //show a spotlight on enter subjects list button if necessary
    public static void showEnterSubjectsTip(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        // The answer arrives through a callback, which decides whether anything is shown.
        UserManager.getInstance().shouldShowEnterSubjectsTip((aBoolean, e) -> showEnterSubjectsSpotlight(view, listener, aBoolean, e));
    }

    private static void showEnterSubjectsSpotlight(View view, View.OnClickListener listener, Boolean aBoolean, Exception e) {
        //whether show enter subjects tip spotlight
        if (!aBoolean) {
            // A false answer stops here; the exception argument is not inspected.
            return;
        }
        showSpotlight(view, R.drawable.icon_tutorial_enter_subjects_list, Gravity.BOTTOM, listener);
        // Marked as shown right after showSpotlight returns, which is before the posted display
        // actually runs.
        UserManager.getInstance().markEnterSubjectsTipShown();
    }

    public static void showStudyTip(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        UserManager.getInstance().shouldShowStudyTip((aBoolean, e) -> showStudySpotlight(view, listener, aBoolean, e));
    }

    private static void showStudySpotlight(View view, View.OnClickListener listener, Boolean aBoolean, Exception e) {
        //whether show study tip spotlight
        if (!aBoolean) {
            return;
        }
        // The study tip image sits above the view (TOP), unlike the enter-subjects tip, which sits
        // below it.
        showSpotlight(view, R.drawable.icon_tutorial_study, Gravity.TOP, listener);
        UserManager.getInstance().markStudyTipShown();
    }


    //show a spotlight on select subject button if necessary
    public static void showSelectSubjectTip(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        UserManager.getInstance().shouldShowSelectSubjectTip((aBoolean, e) -> showSelectSubjectSpotlight(view, listener, aBoolean, e));
    }

    private static void showSelectSubjectSpotlight(View view, View.OnClickListener listener, Boolean aBoolean, Exception e) {
        //whether show select subject tip spotlight
        if (!aBoolean) {
            return;
        }
        showSpotlight(view, R.drawable.icon_tutorial_select_subject, Gravity.TOP, listener);
        UserManager.getInstance().markSelectSubjectTipShown();
    }

    private static void initDimens() {
        // All three values are set together, so a non-zero topPadding means every dimension is
        // ready.
        if (topPadding != 0) {
            return;
        }

        topPadding = CommonUtils.dpToPx(App.getContext(), 8);

        marginPx = CommonUtils.dpToPx(App.getContext(), 8f);

        radiusPx = CommonUtils.dpToPx(App.getContext(), 22f);
    }

    public static void showSpotlight(View view, int resId, int gravity, View.OnClickListener listener) {
        // Only TOP and BOTTOM are laid out; in buildTipOverlay any value other than BOTTOM takes
        // the TOP branch.
        assert (gravity == Gravity.TOP || gravity == Gravity.BOTTOM);
        initDimens();
        // Deferred through post so the view's measured size and window position are read later on
        // the UI thread rather than immediately.
        view.post(() -> showSpotlightDeferred(view, resId, gravity, listener));
    }

    private static void showSpotlightDeferred(View view, int resId, int gravity, View.OnClickListener listener) {
        startSpotlight(view, resId, gravity, listener);
    }

    private static View buildTipOverlay(View view, int resId, int gravity) {
        int[] location = new int[2];
        // location[1] is the view's top edge in window coordinates and aligns both the frame and
        // the tip image.
        view.getLocationInWindow(location);

        int top = location[1];

        LinearLayout layout = new LinearLayout(view.getContext());
        // A clickable root consumes taps so they do not reach the views beneath the overlay.
        layout.setClickable(true);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout hole = new FrameLayout(view.getContext());
        hole.setTag(Strings.unscramble(""));
        // The frame matches the view's measured size, so its click area covers the highlighted
        // view.
        LinearLayout.LayoutParams holeParam = new LinearLayout.LayoutParams(view.getMeasuredWidth()
                , view.getMeasuredHeight());

        if (gravity == Gravity.BOTTOM) {
            // In BOTTOM mode the frame is the first child, so a top margin equal to the view's top
            // places it exactly over the view.
            holeParam.topMargin = top;
        } else {
            // In TOP mode the frame follows the tip image, which ends marginPx plus topPadding
            // above the view, so this margin brings the frame back onto it. With top 500, image
            // height 120 and margin plus padding 32, the image spans 348 to 468 and the frame
            // starts at 500.
            holeParam.topMargin = marginPx + topPadding;
        }

        holeParam.leftMargin = location[0];
        hole.setLayoutParams(holeParam);

        ImageView tipView = new ImageView(view.getContext());
        tipView.setImageResource(resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, not the pixels, to get the image size cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(App.getContext().getResources(), resId, options);

        if (gravity == Gravity.BOTTOM) {
            layoutParams.topMargin = marginPx + topPadding;
        } else {
            layoutParams.topMargin = top - options.outHeight - marginPx - topPadding;
        }

        // Centers the tip on screen; a screen width of 1080 and an image width of 600 give a left
        // margin of 240.
        layoutParams.leftMargin = (CommonUtils.getScreenWidth() - options.outWidth) / 2;

        if (gravity == Gravity.BOTTOM) {
            layout.addView(hole);
            layout.addView(tipView, layoutParams);
        } else {
            layout.addView(tipView, layoutParams);
            layout.addView(hole);
        }

        return layout;
    }

    private static void startSpotlight(View view, int resId, int gravity, View.OnClickListener listener) {
        View overlay = buildTipOverlay(view, resId, gravity);

        // The highlighted shape is the view grown by marginPx on each side, with corner radius
        // radiusPx and no animation time.
        Target target = new Target.Builder()
                .setAnchor(view)
                .setShape(new RoundedRectangle(view.getMeasuredHeight() + marginPx * 2
                        , view.getMeasuredWidth() + marginPx * 2
                        , radiusPx, 0L))
                .setOverlay(overlay)
                .build();

        // Built on the Activity that hosts the view; a duration of 0 shows and hides the spotlight
        // without animation.
        Spotlight spotlight = new Spotlight.Builder(CommonUtils.findActivity(view))
                .setTargets(target)
                .setBackgroundColorRes(R.color.guideBackground)
                .setDuration(0L)
                .build();

        spotlight.start();

        // The click handler is attached after start, to the view found by its tag inside the
        // overlay.
        overlay.findViewWithTag(ConfigResponse.decode(""))
                .setOnClickListener(v -> onSpotlightClicked(spotlight, listener, v));
    }

    private static void onSpotlightClicked(Spotlight spotlight, View.OnClickListener listener, View v) {
        // The click goes to Tracker before the spotlight is closed.
        Tracker.onClick(v);
        spotlight.finish();
        // The listener is optional; the spotlight is closed either way.
        if (listener != null) {
            listener.onClick(v);
        }
    }


}
