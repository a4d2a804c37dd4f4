/*
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves. It keeps the data, axes
 * and legend that ReportView sets and draws each data set as a plain polyline in its colour,
 * scaled to the data's x range and the left axis' y range; highlights and markers are not drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public void setData(LineData data) {
        this.data = data;
        legend.computeEntries(data);
        invalidate();
    }

    public void highlightValues(Highlight[] highlights) { }

    public void setMarker(MarkerView marker) { }

    /**
     * Zoom, grid background, description, touch and extra offsets are all ignored here, while the
     * library's chart applies each of them.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setDescription(Description description) { }

    public void setTouchEnabled(boolean enabled) { }

    public void setExtraOffsets(float left, float top, float right, float bottom) { }

    /**
     * Only the left axis' range is used, and no labels, grid or legend are drawn, unlike the
     * library's chart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) return;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (Float.isNaN(e.getY())) continue;
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        if (axisLeft.hasAxisMinimum()) yMin = axisLeft.getAxisMinimum();
        if (axisLeft.hasAxisMaximum()) yMax = axisLeft.getAxisMaximum();
        float xSpan = xMax > xMin ? xMax - xMin : 1f, ySpan = yMax > yMin ? yMax - yMin : 1f;
        float width = getWidth(), height = getHeight();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(xAxis.getTextColor());
        canvas.drawRect(0, 0, width - 1, height - 1, paint);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                if (Float.isNaN(e.getY())) {
                    previous = null;
                    continue;
                }
                if (previous != null) {
                    canvas.drawLine((previous.getX() - xMin) / xSpan * width, height - (previous.getY() - yMin) / ySpan * height,
                            (e.getX() - xMin) / xSpan * width, height - (e.getY() - yMin) / ySpan * height, paint);
                }
                previous = e;
            }
        }
    }
}
