/*
 * Runnable that moves the GuideFragment's gallery forward one position and posts itself again
 * every 3000 ms. It stops once the fragment has no context or no gallery.
 */
package com.melrivik.android.fragment;

class AutoScrollTask implements Runnable {
  AutoScrollTask(final com.melrivik.android.fragment.GuideFragment owner) {
      this.owner = owner;
  }

    @Override
  public void run() {
      if (owner.getContext() == null || owner.gallery == null) {
          return;
      }
      int currentPos = owner.getCurrentPosition();
      owner.gallery.smoothScrollToPosition(currentPos + 1);
      owner.gallery.postDelayed(this, 3000);
  }

  final GuideFragment owner;
}
