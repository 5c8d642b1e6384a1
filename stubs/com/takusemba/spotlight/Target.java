// Stand-in for Spotlight (com.takusemba.spotlight): written from this app's callers, not the real library.
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.shape.RoundedRectangle;

/** What a Spotlight lights: the anchor view, the shape of the hole around it, and the overlay shown over the screen. */
public class Target {
    final View anchor;
    final RoundedRectangle shape;
    final View overlay;
    /** How far the hole is open: 0 closed .. 1 open. */
    float openValue = 1f;

    private Target(View anchor, RoundedRectangle shape, View overlay) {
        this.anchor = anchor;
        this.shape = shape;
        this.overlay = overlay;
    }

    public static class Builder {
        private View anchor;
        private RoundedRectangle shape;
        private View overlay;

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setShape(RoundedRectangle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Target build() {
            return new Target(anchor, shape, overlay);
        }
    }
}
