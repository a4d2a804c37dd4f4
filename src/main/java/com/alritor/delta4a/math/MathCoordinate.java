/*
 * Intersects the line through points 1 and 2 with the line through points 3 and 4, using the slope
 * and intercept from MathUtils; when one line is vertical, x is fixed to it and y comes from the
 * other line.
 */
package com.alritor.delta4a.math;

import com.alritor.delta4a.vo.FeaturePoint;

public class MathCoordinate {
    public static FeaturePoint calNode(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)    {
        double a1 = MathUtils.calGradient(x1, y1, x2, y2);
        double b1 = MathUtils.calYintercept(x1, y1, x2, y2, a1);

        double a2 = MathUtils.calGradient(x3, y3, x4, y4);
        double b2 = MathUtils.calYintercept(x3, y3, x4, y4, a2);

        double x, y;

        if (x1 == x2) {
            x = x1;
            y = a2 * x + b2;
        } else if (x3 == x4) {
            x = x3;
            y = a1 * x + b1;
        } else {
            // Simplifies to (b1 - b2) / (a2 - a1), and the next line to a1 * x + b1.
            x = (-1 * b2 - -1 * b1) / (-1 * a1 - -1 * a2);
            y = -1 * a1 / -1 * x - b1 / -1;
        }
        return new FeaturePoint(x, y);
    }
}
