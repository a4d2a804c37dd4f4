/*
 * Stand-in for MPAndroidChart's AxisBase: keeps the axis settings ReportView makes; LineChart
 * reads the text colour and the left axis' range.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    private int textColor = Color.BLACK;
    private Float axisMinimum, axisMaximum;

    public void setTextColor(int color) { textColor = color; }

    public int getTextColor() { return textColor; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    public boolean hasAxisMinimum() { return axisMinimum != null; }

    public boolean hasAxisMaximum() { return axisMaximum != null; }

    public float getAxisMinimum() { return axisMinimum; }

    public float getAxisMaximum() { return axisMaximum; }

    /**
     * From here down each setting is dropped; the library's axis stores it and draws by it.
     */
    public void setEnabled(boolean enabled) { }

    public void setDrawGridLines(boolean enabled) { }

    public void setDrawLabels(boolean enabled) { }

    public void setLabelCount(int count) { }

    public void setLabelCount(int count, boolean force) { }

    public void setValueFormatter(ValueFormatter formatter) { }

    public void setCenterAxisLabels(boolean enabled) { }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
}
