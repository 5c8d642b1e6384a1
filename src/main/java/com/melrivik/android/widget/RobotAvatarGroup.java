/*
 * A horizontal row of 24dp circular avatars followed by a count badge for the robots tied to a
 * knowledge and question pair. loadRobots stores both ids, rebuilds the children from
 * RobotManagerUtils, and then starts refreshRunnable. The runnable updates the badge and hides the
 * whole group when the count is zero. It reposts itself every 10000 ms on this view's queue while
 * the count is positive, so either a zero count or stopRefresh ends the loop. The avatars are
 * built once per loadRobots call. The count uses knowledgeId alone, while the avatars come from a
 * key formatted from both ids.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melrivik.android.R;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.RobotManagerUtils;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

public class RobotAvatarGroup extends LinearLayout {

    private String knowledgeId;
    private String questionId;
    private TextView countView;

    public RobotAvatarGroup(Context context) {
        super(context);
    }

    public RobotAvatarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotAvatarGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every child is removed first, so repeated loadRobots calls replace the row instead of adding
     * to it. The provider key is formatted from knowledgeId and then questionId.
     */
    private void setup(Context context) {
        setOrientation(HORIZONTAL);

        removeAllViews();

        String providerKey = String.format(FileUploadReportResponse.decodeXorString(""),
                this.knowledgeId, this.questionId);

        List<AvatarModel> avatars = RobotManagerUtils.getInstance().getAvatars(providerKey);
        for (AvatarModel avatar : avatars) {
            CircleImageView avatarView = new CircleImageView(context);
            int avatarDiameter = CommonUtils.dpToPx(context, 24);
            int marginEnd = CommonUtils.dpToPx(context, 2);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(avatarDiameter,
                    avatarDiameter);
            layoutParams.rightMargin = marginEnd;
            avatarView.setLayoutParams(layoutParams);
            ImageLoader.loadAvatar(avatarView, avatar);
            addView(avatarView);
        }

        // countView is created only here, so refreshRunnable does nothing until loadRobots has run
        // at least once.
        this.countView = new TextView(context);

        int paddingV = CommonUtils.dpToPx(context, 4);
        int paddingH = CommonUtils.dpToPx(context, 8);

        countView.setPadding(paddingH, paddingV, paddingH, paddingV);
        countView.setTextSize(12);
        countView.setTextColor(ContextCompat.getColor(context, R.color.text_label_normal));
        countView.setBackgroundResource(R.drawable.bg_shape_label_gray_background_r12);

        addView(countView);
    }

    public void loadRobots(String knowledgeId, String questionId) {
        this.knowledgeId = knowledgeId;
        this.questionId = questionId;

        setup(getContext());

        // Pending callbacks are removed before the runnable runs at once. This keeps a single
        // refresh loop even when loadRobots is called while a refresh is already scheduled.
        removeCallbacks(refreshRunnable);
        refreshRunnable.run();
    }

    public void stopRefresh() {
        removeCallbacks(refreshRunnable);
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (countView == null) return;

            int robots = RobotManagerUtils.getInstance().countRobots(knowledgeId);
            setVisibility(robots>0? VISIBLE: GONE);
            countView.setText(String.valueOf(robots));

            if (robots > 0) RobotAvatarGroup.this.postDelayed(this, 10000);
        }
    };
}
