/*
 * Turns a list of points into a smooth closed filled path and paints it with an anti-aliased
 * fill-and-stroke paint. updatePath pads the points with copies of the first and last entries,
 * then joins each pair of neighbours with a cubic Bézier whose control points come from
 * computeControlPoints. draw only paints the path built by the last updatePath call, so updatePath
 * has to run first.
 */
package com.melrivik.android.widget.record;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.melrivik.android.model.learn.ScoreResultFinal;

import java.util.ArrayList;
import java.util.List;

public class WavePathDrawer {

    /**
     * Fraction of the vector between a point's neighbours used to offset each control point; at 0
     * every segment would be a straight line.
     */
    private static final float CURVE_TENSION_1 = 0.2F;

    private static final float CURVE_TENSION_2 = 0.2F;

    private final Path path = new Path();

    private final Paint paint = new Paint();
    private final List<PointF> points = new ArrayList<>();

    /**
     * Scratch points refilled by computeControlPoints for each segment, so no PointF is allocated
     * per segment.
     */
    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    public WavePathDrawer() {
        paint.setColor(Color.parseColor(ScoreResultFinal.xorDecode("")));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    public void updatePath(List<PointF> targetPoints) {
        // The padded list is n + 3 long: [p0, p0, p1 … p(n-1), p(n-1), p(n-1)]. It is rebuilt only
        // when empty or when the input size changes, and then holds the input's own PointF
        // objects. Otherwise coordinates are copied into the existing entries. The input needs at
        // least one point.
        if (points.isEmpty() || points.size() != (targetPoints.size() + 3)) {
            points.clear();
            points.add(0, targetPoints.get(0));
            points.addAll(targetPoints);

            PointF lastPoint = targetPoints.get((targetPoints.size() - 1));
            points.add(lastPoint);
            points.add(lastPoint);
        } else {
            // 复制目标点至圆环路径（保留起始和结束点）
            points.get(0).x = targetPoints.get(0).x;
            points.get(0).y = targetPoints.get(0).y;
            for (int i = 0; i < targetPoints.size(); i++) {
                points.get(i + 1).x = targetPoints.get(i).x;
                points.get(i + 1).y = targetPoints.get(i).y;
            }

            PointF lastPoint = targetPoints.get(targetPoints.size() - 1);
            //最后两个点都设置为列表最后一个元素，形成闭环
            int tailInsertIndex = points.size() - 1;
            points.get(tailInsertIndex).x = lastPoint.x;
            points.get(tailInsertIndex).y = lastPoint.y;
            points.get(tailInsertIndex - 1).x = lastPoint.x;
            points.get(tailInsertIndex - 1).y = lastPoint.y;
        }
        //重置path到第一个点
        path.reset();
        path.moveTo(points.get(0).x, points.get(0).y);

        //以 `controlPoint1` 和 `controlPoint2` 为控制点，画三次贝塞尔曲线到第i+1点
        for (int i = 1; i < points.size() - 3; i++) {
            computeControlPoints(points, i, controlPoint1, controlPoint2);
            path.cubicTo(controlPoint1.x, controlPoint1.y,
                    controlPoint2.x, controlPoint2.y,
                    points.get(i + 1).x, points.get(i + 1).y);
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * 计算当前点到下一点之间三次贝塞尔曲线的两个控制点.
     *
     * @param points        包含目标绘图点的列表
     * @param i             当前点的索引
     * @param controlPoint1 Left control point to be changed
     * @param controlPoint2 Right control point to be changed
     */
    private void computeControlPoints(List<PointF> points, int i, PointF
            controlPoint1, PointF controlPoint2) {
        // The first control point leaves point i along the direction from i - 1 to i + 1, and the
        // second enters point i + 1 along the direction from i to i + 2. Example: points i-1
        // (0,0), i (10,0) and i+1 (20,10) give controlPoint1 = (10 + 20*0.2, 0 + 10*0.2) = (14,
        // 2).
        controlPoint1.x = points.get(i).x + (points.get(i + 1).x - points.get(i -
                1).x) * CURVE_TENSION_1;
        controlPoint1.y = points.get(i).y + (points.get(i + 1).y - points.get(i -
                1).y) * CURVE_TENSION_1;

        controlPoint2.x = points.get(i + 1).x - (points.get(i + 2).x - points.get(i).x) *
                CURVE_TENSION_2;
        controlPoint2.y = points.get(i + 1).y - (points.get(i + 2).y - points.get(i).y) *
                CURVE_TENSION_2;
    }

}
