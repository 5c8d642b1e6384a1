/*
 * Static helpers for image transforms. Two shared pools hand out and take back scratch Matrix and
 * RectF objects. Plain functions compute distances, midpoints, scale entries, inverse-mapped
 * points and rect-to-rect matrices. computeDisplayRect finds where content of a given size lands
 * inside a container for each ImageView.ScaleType: it maps a pooled rectangle through a temporary
 * matrix and then shifts the result by the container's corner. Pair every obtain call with a
 * recycle call, and don't use an object after recycling it, because the pool may hand it out
 * again.
 */
package com.melrivik.android.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageTransformUtils {

    /**
     * Each pool keeps at most 16 idle objects, and extra recycled objects are dropped. Acquiring
     * from an empty pool creates a new object, so the limit caps idle memory, not how many objects
     * are in use at once.
     */
    private static MatrixPool matrixPool = new MatrixPool(16);
    private static RectFPool rectPool = new RectFPool(16);

    public static Matrix obtainMatrix() {
        return matrixPool.acquire();
    }

    /**
     * With a null src the matrix is identity, because new matrices start as identity and
     * MatrixPool resets reused ones.
     */
    public static Matrix obtainMatrixCopy(Matrix src) {
        Matrix matrix = matrixPool.acquire();
        if (src != null) {
            matrix.set(src);
        }
        return matrix;
    }

    public static void recycleMatrix(Matrix matrix) {
        matrixPool.release(matrix);
    }

    public static RectF obtainRect() {
        return rectPool.acquire();
    }

    /**
     * All four edges are overwritten, so whatever the pooled rect held before never matters.
     */
    public static RectF obtainRectFromBounds(float left, float top, float right, float bottom) {
        RectF rect = rectPool.acquire();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static RectF obtainRectCopy(RectF src) {
        RectF rect = rectPool.acquire();
        if (src != null) {
            rect.set(src);
        }
        return rect;
    }

    public static void recycleRect(RectF rect) {
        rectPool.release(rect);
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives 5. FlingAnimator calls it with the
     * origin to get the current fling speed.
     */
    public static float distance(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint returned as a new {x, y} array; for example, (0,0) and (10,4) give {5, 2}.
     */
    public static float[] centerPoint(float x0, float y0, float x1, float y1) {
        return new float[]{
                (x0 + x1) / 2,
                (y0 + y1) / 2
        };
    }

    /**
     * Returns the MSCALE_X and MSCALE_Y entries; setScale(2, 3) yields {2, 3}, and a null matrix
     * yields {0, 0}.
     */
    public static float[] getScale(Matrix matrix) {
        if (matrix != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            return new float[]{
                    values[Matrix.MSCALE_X],
                    values[Matrix.MSCALE_Y]
            };
        } else {
            return new float[2];
        }
    }

    /**
     * Maps the point through the inverse of m; if m scales by 2, {10, 20} becomes {5, 10}. Either
     * argument being null yields {0, 0}.
     */
    public static float[] mapPointsInverse(float[] points, Matrix m) {
        if (points != null && m != null) {
            float[] result = new float[2];
            Matrix inverse = obtainMatrix();
            m.invert(inverse);
            inverse.mapPoints(result, points);
            // The inverse is pooled scratch, so it returns to the pool only after mapPoints has
            // used it.
            recycleMatrix(inverse);
            return result;
        } else {
            return new float[2];
        }
    }

    /**
     * Shifts src's top-left corner to the origin, stretches each axis separately, then shifts to
     * dst's top-left corner. Example: src (0,0,10,20) to dst (5,5,25,45) gives scale 2 on both
     * axes and a final shift of (5,5). out is left untouched if any argument is null or src has
     * zero width or height, which would otherwise divide by zero.
     */
    public static void setRectToRectMatrix(RectF src, RectF dst, Matrix out) {
        if (src != null && dst != null && out != null
                && src.width() != 0 && src.height() != 0) {
            out.reset();
            out.postTranslate(-src.left, -src.top);
            out.postScale(dst.width() / src.width(), dst.height() / src.height());
            out.postTranslate(dst.left, dst.top);
        }
    }

    /**
     * Writes into result the box that content of displayWidth by displayHeight occupies inside
     * container under scaleType. Every branch except FIT_XY and the fallback lays out in a
     * container-sized box at (0,0) and then adds container.left and container.top. A null
     * container or result, or a zero size, leaves result untouched.
     */
    public static void computeDisplayRect(RectF container, float displayWidth, float displayHeight, ImageView.ScaleType scaleType, RectF result) {
        if (container != null && result != null) {
            if (displayWidth != 0 && displayHeight != 0) {
                // A null scale type is treated as FIT_CENTER, ImageView's default.
                if (scaleType == null) {
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                }
                // Cleared first, although every branch below sets all four edges anyway.
                result.setEmpty();
                if (ImageView.ScaleType.FIT_XY.equals(scaleType)) {
                    result.set(container);
                } else if (ImageView.ScaleType.CENTER.equals(scaleType)) {
                    Matrix matrix = ImageTransformUtils.obtainMatrix();
                    RectF displayRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    // CENTER keeps the content's size and centres it. Example: 50 by 50 content in
                    // a 100 by 200 container shifts by (25, 75), giving (25,75,75,125). Larger
                    // content gets negative shifts and overflows on both sides.
                    matrix.setTranslate((container.width() - displayWidth) * 0.5f, (container.height() - displayHeight) * 0.5f);
                    matrix.mapRect(result, displayRect);
                    ImageTransformUtils.recycleRect(displayRect);
                    ImageTransformUtils.recycleMatrix(matrix);
                    // The matrix placed the content relative to (0,0), so the container's own
                    // origin is added here.
                    result.left += container.left;
                    result.right += container.left;
                    result.top += container.top;
                    result.bottom += container.top;
                } else if (ImageView.ScaleType.CENTER_CROP.equals(scaleType)) {
                    Matrix matrix = ImageTransformUtils.obtainMatrix();
                    RectF displayRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    float scale;
                    float dx = 0, dy = 0;
                    // Compares aspect ratios by cross-multiplying instead of dividing. Example: 50
                    // by 50 content in 100 by 200 gives 10000 > 5000, so the height decides and
                    // scale is 4. Then dx = (100 - 200)/2 = -50, and the result is
                    // (-50,0,150,200).
                    if (container.height() * displayWidth > container.width() * displayHeight) {
                        scale = container.height() / displayHeight;
                        dx = (container.width() - displayWidth * scale) * 0.5f;
                    } else {
                        scale = container.width() / displayWidth;
                        dy = (container.height() - displayHeight * scale) * 0.5f;
                    }
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    matrix.mapRect(result, displayRect);
                    ImageTransformUtils.recycleRect(displayRect);
                    ImageTransformUtils.recycleMatrix(matrix);
                    result.left += container.left;
                    result.right += container.left;
                    result.top += container.top;
                    result.bottom += container.top;
                } else if (ImageView.ScaleType.CENTER_INSIDE.equals(scaleType)) {
                    Matrix matrix = ImageTransformUtils.obtainMatrix();
                    RectF displayRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    float scale;
                    // CENTER_INSIDE never enlarges: content that fits keeps scale 1, otherwise the
                    // smaller ratio shrinks it. Example: 400 by 100 content in 100 by 200 gives
                    // min(0.25, 2) = 0.25. That is a 100 by 25 box with dy = (200 - 25)/2 = 87.5.
                    if (displayWidth <= container.width() && displayHeight <= container.height()) {
                        scale = 1.0F;
                    } else {
                        scale = Math.min(container.width() / displayWidth, container.height() / displayHeight);
                    }
                    float dx = (container.width() - displayWidth * scale) * 0.5f;
                    float dy = (container.height() - displayHeight * scale) * 0.5f;
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    matrix.mapRect(result, displayRect);
                    ImageTransformUtils.recycleRect(displayRect);
                    ImageTransformUtils.recycleMatrix(matrix);
                    result.left += container.left;
                    result.right += container.left;
                    result.top += container.top;
                    result.bottom += container.top;
                } else if (ImageView.ScaleType.FIT_CENTER.equals(scaleType)) {
                    Matrix matrix = ImageTransformUtils.obtainMatrix();
                    RectF displayRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    RectF srcRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    RectF dstRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            container.width(),
                            container.height()
                    );
                    // srcRect and displayRect hold the same bounds, so mapping displayRect gives
                    // the fitted box itself. Example: 200 by 100 content in 100 by 100 scales by
                    // 0.5 to (0,25,100,75).
                    matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                    matrix.mapRect(result, displayRect);
                    ImageTransformUtils.recycleRect(dstRect);
                    ImageTransformUtils.recycleRect(srcRect);
                    ImageTransformUtils.recycleRect(displayRect);
                    ImageTransformUtils.recycleMatrix(matrix);
                    result.left += container.left;
                    result.right += container.left;
                    result.top += container.top;
                    result.bottom += container.top;
                } else if (ImageView.ScaleType.FIT_START.equals(scaleType)) {
                    Matrix matrix = ImageTransformUtils.obtainMatrix();
                    RectF displayRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    RectF srcRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    RectF dstRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            container.width(),
                            container.height()
                    );
                    // Same fit as FIT_CENTER but pinned to the top-left corner; the same example
                    // gives (0,0,100,50).
                    matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
                    matrix.mapRect(result, displayRect);
                    ImageTransformUtils.recycleRect(dstRect);
                    ImageTransformUtils.recycleRect(srcRect);
                    ImageTransformUtils.recycleRect(displayRect);
                    ImageTransformUtils.recycleMatrix(matrix);
                    result.left += container.left;
                    result.right += container.left;
                    result.top += container.top;
                    result.bottom += container.top;
                } else if (ImageView.ScaleType.FIT_END.equals(scaleType)) {
                    Matrix matrix = ImageTransformUtils.obtainMatrix();
                    RectF displayRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    RectF srcRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            displayWidth,
                            displayHeight
                    );
                    RectF dstRect = ImageTransformUtils.obtainRectFromBounds(
                            0,
                            0,
                            container.width(),
                            container.height()
                    );
                    // Pinned to the bottom-right corner instead; the same example gives
                    // (0,50,100,100).
                    matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.END);
                    matrix.mapRect(result, displayRect);
                    ImageTransformUtils.recycleRect(dstRect);
                    ImageTransformUtils.recycleRect(srcRect);
                    ImageTransformUtils.recycleRect(displayRect);
                    ImageTransformUtils.recycleMatrix(matrix);
                    result.left += container.left;
                    result.right += container.left;
                    result.top += container.top;
                    result.bottom += container.top;
                } else {
                    // Any other scale type, such as MATRIX, falls back to the whole container.
                    result.set(container);
                }

            }
        }
    }
}
