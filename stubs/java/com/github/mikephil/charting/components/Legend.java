/*
 * Stand-in for MPAndroidChart's Legend: one entry for each labelled data set of the chart's data,
 * or the custom entries once they are set.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendEntry[] entries = new LegendEntry[0];
    private boolean isCustom = false;

    /**
     * These layout settings are dropped; the library's legend uses them to place its entries.
     */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) { }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { }

    public void setOrientation(LegendOrientation orientation) { }

    public void setDrawInside(boolean enabled) { }

    public LegendEntry[] getEntries() { return entries; }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
        isCustom = true;
    }

    public void computeEntries(LineData data) {
        if (isCustom || data == null) return;
        List<LegendEntry> computed = new ArrayList<>();
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null) computed.add(new LegendEntry(set.getLabel(), set.getColor()));
        }
        entries = computed.toArray(new LegendEntry[0]);
    }
}
