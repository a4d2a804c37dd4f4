/*
 * Stand-in for MPAndroidChart's LineDataSet: entries, label, colour and line width; the other
 * styling calls are accepted and not drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLUE;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    @Override
    public List<Entry> getEntries() { return entries; }

    @Override
    public String getLabel() { return label; }

    @Override
    public int getColor() { return color; }

    @Override
    public float getLineWidth() { return lineWidth; }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : entries) min = Math.min(min, e.getX());
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : entries) max = Math.max(max, e.getX());
        return max;
    }

    /**
     * The entry whose x is closest to xValue; the first one on a tie.
     */
    @Override
    public Entry getEntryForXValue(float xValue, float closestToY) {
        // Linear scan that ignores closestToY; MPAndroidChart binary-searches entries sorted by x
        // and, among equal x, prefers the y nearest closestToY.
        Entry closest = null;
        for (Entry e : entries) {
            if (closest == null || Math.abs(e.getX() - xValue) < Math.abs(closest.getX() - xValue)) closest = e;
        }
        return closest;
    }

    public void setColor(int color) { this.color = color; }

    /**
     * Stores the width as given; MPAndroidChart clamps it to 0–10 and converts dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    public void setCircleRadius(float radius) { }

    public void setCircleColor(int color) { }

    public void setCircleHoleColor(int color) { }

    public void setDrawCircleHole(boolean enabled) { }

    public void setDrawCircles(boolean enabled) { }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }

    public void setDrawHighlightIndicators(boolean enabled) { }

    public void setDrawValues(boolean enabled) { }

    public void setMode(Mode mode) { }
}
