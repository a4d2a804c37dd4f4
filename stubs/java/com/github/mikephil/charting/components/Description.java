/*
 * Stand-in for MPAndroidChart's Description: the chart's description; the stand-in LineChart draws none.
 */
package com.github.mikephil.charting.components;

public class Description {
    /**
     * The text is dropped; the library keeps it.
     */
    public void setText(String text) { }
}
