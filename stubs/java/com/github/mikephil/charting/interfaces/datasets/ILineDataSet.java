/*
 * Stand-in for MPAndroidChart's ILineDataSet: what LineData, Legend, LineChart and ReportView
 * read of a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    int getColor();

    float getLineWidth();

    float getXMin();

    float getXMax();

    Entry getEntryForXValue(float xValue, float closestToY);
}
