package com.melrivik.android.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melrivik.android.activity.H5Activity;

/**
 * A {@link ClickableSpan} that opens an H5 page from a fragment activity when clicked.
 *
 */
final class FeedbackLinkSpan extends ClickableSpan {

  final FragmentActivity activity;

  FeedbackLinkSpan(FragmentActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View widget) {
    H5Activity.openFeedback(activity);
  }
}
