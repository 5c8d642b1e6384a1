package com.melrivik.android.utils;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melrivik.android.activity.H5Activity;

/**
 * A {@link ClickableSpan} that opens an H5 page when clicked.
 *
 */
final class PrivacyAgreementSpan extends ClickableSpan {

  final Activity activity;

  PrivacyAgreementSpan(Activity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View widget) {
    H5Activity.openPrivacyPolicy(activity);
  }
}
