/*
 * Shows a chart marker with the highlighted y value to one decimal place, for example 12.34 as
 * "12.3". refreshContent sets the text colour and markerPos from the highlighted data set's index,
 * and getOffset then uses that markerPos.
 */
package com.alritor.piletester.data.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.alritor.piletester.R;

import java.text.DecimalFormat;

public class CustomMarkerView extends MarkerView {
    private final TextView tvContent;
    private DecimalFormat format;

    /**
     * Vertical shift in pixels added in getOffset; when an index matches no case below, it keeps
     * its last value and the text keeps its last colour.
     */
    private int markerPos = 0;
    /**
     * With 2 data sets, indexes 0 and 1 are pen and pen difference; with any other count, indexes
     * 0, 1 and 2 are rebound, pen and pen difference.
     */
    private int dataSetSize;

    public CustomMarkerView(Context context, int layoutResource, int dataSetSize) {
        super(context, layoutResource);

        // this markerview only displays a textview
        tvContent = (TextView) findViewById(R.id.tvContent);
        format = new DecimalFormat("0.0");
        System.out.println("#### dataSetSize : "+dataSetSize);
        this.dataSetSize = dataSetSize;
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        tvContent.setText(""+format.format(highlight.getY()));

        if(dataSetSize == 2){
            if(highlight.getDataSetIndex() == 0){
                markerPos = 0;
                tvContent.setTextColor(getResources().getColor(R.color.graph_pen));
            }else if(highlight.getDataSetIndex() == 1){
                markerPos = 130;
                tvContent.setTextColor(getResources().getColor(R.color.graph_pen_diff));
            }
        }else{
            if(highlight.getDataSetIndex() == 0){
                markerPos = -30;
                tvContent.setTextColor(getResources().getColor(R.color.graph_rebound));
            }else if(highlight.getDataSetIndex() == 1){
                markerPos = 0;
                tvContent.setTextColor(getResources().getColor(R.color.graph_pen));
            }else if(highlight.getDataSetIndex() == 2){
                markerPos = 130;
                tvContent.setTextColor(getResources().getColor(R.color.graph_pen_diff));
            }
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker over the point with its bottom edge on it, then moves it down by
        // markerPos: with height 60, markerPos 130 gives a y offset of 70, and markerPos -30 gives
        // -90.
        return new MPPointF(-(getWidth() / 2), -getHeight()+markerPos);
    }
}
