/*
 * Static helpers for distances, truncation and rounding, and slope-intercept line coefficients
 * used by MathCoordinate.
 */
package com.alritor.delta4a.math;

public class MathUtils {
    /***
     * 2点間の距離を返す。
     *
     * @param x1 点1のx座標
     * @param y1 点1のy座標
     * @param x2 点2のx座標
     * @param y2 点2のy座標
     * @return 2点間の距離
     */
    public static double distance(final double x1, final double y1, final double x2, final double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;

        return Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(final float x1, final float y1, final float x2, final float y2)    {
        double dx = x1 - x2;
        double dy = y1 - y2;

        return (float) (Math.sqrt(dx * dx + dy * dy));
    }

    public static float distanceFloat(final int x1, final int y1, final int x2, final int y2)    {
        double dx = x1 - x2;
        double dy = y1 - y2;

        return (float) (Math.sqrt(dx * dx + dy * dy));
    }

    public static double round(double value, int place) {
        // Truncates toward zero rather than rounding: round(1.239, 2) gives 123.9, then 123, then
        // 1.23, and -1.239 gives -1.23.
        return (int) (value * Math.pow(10, place)) / Math.pow(10, place);
    }

    public static double calGradient(double x1, double y1, double x2, double y2) {
        double a;

        // A vertical segment gets gradient 1 and, below, intercept x1; MathCoordinate.calNode
        // checks for vertical lines itself and doesn't use these values in that case.
        if (Math.abs(x1-x2) != 0)   {
            a = (y2-y1)/(x2-x1);
        } else  {
            a = 1D;
        }

        return a;
    }

    public static double calYintercept(double x1, double y1, double x2, double y2, double gradient)  {
        double yIntercept;

        if (Math.abs(x1-x2) != 0)   {
            yIntercept = y1 - gradient * x1;
        } else  {
            yIntercept = x1;
        }

        return yIntercept;
    }

    public static int round(float value)  {
        // Rounds half away from zero by adding ±0.5 before the truncating cast: 2.5 gives 3 and
        // -2.5 gives -3.
        return (int)(value + (value < 0 ? -0.5f : 0.5f));
    }
}
