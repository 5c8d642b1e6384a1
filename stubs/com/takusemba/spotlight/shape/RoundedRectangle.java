// Stand-in for Spotlight (com.takusemba.spotlight): written from this app's callers, not the real library.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A rounded rectangle of the given size, drawn around a centre point. */
public class RoundedRectangle {
    private final float height;
    private final float width;
    private final float radius;
    private final long duration;

    public RoundedRectangle(float height, float width, float radius, long duration) {
        this.height = height;
        this.width = width;
        this.radius = radius;
        this.duration = duration;
    }

    /** How long the shape takes to open, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** Draws the shape at (cx, cy), scaled by value (0 closed .. 1 open). */
    public void draw(Canvas canvas, float cx, float cy, float value, Paint paint) {
        float halfWidth = width * value / 2;
        float halfHeight = height * value / 2;
        canvas.drawRoundRect(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight, radius, radius, paint);
    }
}
