/*
 * Stand-in for MPAndroidChart's XAxis (see AxisBase).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    /**
     * Ignored here; MPAndroidChart stores the position.
     */
    public void setPosition(XAxisPosition position) { }
}
