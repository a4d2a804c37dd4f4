/*
 * Builds a measurement report page from one MeasureResultData. The constructor inflates the report
 * layout and finds its chart and text views. makeReportText and modifyReport fill the text fields.
 * makeRecord turns the set and rebound lists into chart series and passes them to makeGraph, which
 * styles them, sets up the axes through chartSetting and adds markers from getHilights. The tag
 * fixed at construction picks the kind of report, and the flags existFullReb, existPen, existReb
 * and existPerPD written by makeRecord steer makeGraph and getHilights, so makeRecord must run
 * before the chart is drawn; saveMeasurePdf then renders the laid-out view to a one-page PDF.
 */
package com.alritor.piletester.data.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.alritor.piletester.R;
import com.alritor.piletester.data.vo.MeasureResultData;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One instance owns one inflated report view and the single MeasureResultData it displays; callers
 * fetch the view through getView and attach it themselves.
 */
public class ReportView {
    /**
     * Root of R.layout.view_report; the chart and every text view are looked up inside it, and
     * saveMeasurePdf draws it at its current laid-out size.
     */
    private View view;
    private LineChart lineChart;
    private TextView tv_blow_cnt, tv_avg_set, tv_rebound_avg_set, tv_project_name,
            tv_project_area, tv_supervisor, tv_superintendent, tv_pile_num, tv_hammer_type,
            tv_pile_type, tv_drop_height, tv_pile_len, tv_final_set, tv_stand_avg_set,
            tv_hammer_weigh, tv_test_time, tv_test_date, tv_location;

    private MeasureResultData measureResultData;
    private Context mContext;
    /**
     * Report kind: "main" enables text updates, the full series set and the plain .pdf name; any
     * other value gives the rebound-only chart and a _raw.pdf file.
     */
    private String tag;
    /**
     * Record which series makeRecord produced; they decide which data sets makeGraph adds, in what
     * order, and which highlights getHilights builds. They are fields, so they keep their values
     * between calls on the same instance.
     */
    private boolean existFullReb = false, existPen = false, existReb = false, existPerPD = false;

    public ReportView(Context context, ViewGroup viewGroup, MeasureResultData measureResultData, String tag) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContext = context;
        // attachToRoot is false, so the parent only supplies layout parameters and the caller must
        // add the returned view itself.
        view = inflater.inflate(R.layout.view_report, viewGroup, false);
        this.tag = tag;

        this.measureResultData = measureResultData;

        lineChart = (LineChart) view.findViewById(R.id.chart);

        tv_blow_cnt = (TextView) view.findViewById(R.id.tv_view_graph_blow_count);
        tv_avg_set = (TextView) view.findViewById(R.id.tv_view_graph_avg_set);
        tv_rebound_avg_set = (TextView) view.findViewById(R.id.tv_view_graph_rebound_avg_set);
        tv_project_name = (TextView) view.findViewById(R.id.tv_view_graph_project_name);
        tv_project_area = (TextView) view.findViewById(R.id.tv_view_graph_project_area);
        tv_supervisor = (TextView) view.findViewById(R.id.tv_view_graph_supervisor);
        tv_superintendent = (TextView) view.findViewById(R.id.tv_view_graph_superintendent);
        tv_pile_num = (TextView) view.findViewById(R.id.tv_view_graph_pile_number);
        tv_hammer_type = (TextView) view.findViewById(R.id.tv_view_graph_hammer_type);
        tv_pile_type = (TextView) view.findViewById(R.id.tv_view_graph_pile_type);
        tv_drop_height = (TextView) view.findViewById(R.id.tv_view_graph_drop_height);
        tv_pile_len = (TextView) view.findViewById(R.id.tv_view_graph_pile_length);
        tv_final_set = (TextView) view.findViewById(R.id.tv_view_graph_final_set);
        tv_stand_avg_set = (TextView) view.findViewById(R.id.tv_view_graph_standard_avg_set);
        tv_hammer_weigh = (TextView) view.findViewById(R.id.tv_view_graph_hammer_weigh);
        tv_test_time = (TextView) view.findViewById(R.id.tv_view_graph_test_time);
        tv_test_date = (TextView) view.findViewById(R.id.tv_view_graph_test_date);
        tv_location = (TextView) view.findViewById(R.id.tv_view_graph_location);
    }

    public View getView() {
        return view;
    }

    /**
     * This method can be used to make report view.
     */
    public void makeReportText() {
        // Repeats the constructor's lookups on the same root view, so the fields end up pointing
        // at the same views as before.
        lineChart = (LineChart) view.findViewById(R.id.chart);

        tv_blow_cnt = (TextView) view.findViewById(R.id.tv_view_graph_blow_count);
        tv_avg_set = (TextView) view.findViewById(R.id.tv_view_graph_avg_set);
        tv_rebound_avg_set = (TextView) view.findViewById(R.id.tv_view_graph_rebound_avg_set);
        tv_project_name = (TextView) view.findViewById(R.id.tv_view_graph_project_name);
        tv_project_area = (TextView) view.findViewById(R.id.tv_view_graph_project_area);
        tv_supervisor = (TextView) view.findViewById(R.id.tv_view_graph_supervisor);
        tv_superintendent = (TextView) view.findViewById(R.id.tv_view_graph_superintendent);
        tv_pile_num = (TextView) view.findViewById(R.id.tv_view_graph_pile_number);
        tv_hammer_type = (TextView) view.findViewById(R.id.tv_view_graph_hammer_type);
        tv_pile_type = (TextView) view.findViewById(R.id.tv_view_graph_pile_type);
        tv_drop_height = (TextView) view.findViewById(R.id.tv_view_graph_drop_height);
        tv_pile_len = (TextView) view.findViewById(R.id.tv_view_graph_pile_length);
        tv_final_set = (TextView) view.findViewById(R.id.tv_view_graph_final_set);
        tv_stand_avg_set = (TextView) view.findViewById(R.id.tv_view_graph_standard_avg_set);
        tv_hammer_weigh = (TextView) view.findViewById(R.id.tv_view_graph_hammer_weigh);
        tv_test_time = (TextView) view.findViewById(R.id.tv_view_graph_test_time);
        tv_test_date = (TextView) view.findViewById(R.id.tv_view_graph_test_date);
        tv_location = (TextView) view.findViewById(R.id.tv_view_graph_location);

        // Project, pile number, supervisor and superintendent come from static values in Const
        // rather than from the measurement, so they show whatever Const holds when this runs.
        tv_project_name.setText(Const.DIR_PROJECT_NAME);
        tv_project_area.setText(Const.DIR_PROJECT_AREA);

        tv_pile_num.setText(Const.PILE_NUMBER_DSP);

        // Info map values are shown as stored strings, with no unit formatting applied here.
        tv_pile_type.setText(measureResultData.info.get("pileType"));
        tv_pile_len.setText(measureResultData.info.get("pileLength"));
        // deltaCnt is also the number of blows that makeRecord plots, so the label and chart
        // agree.
        tv_blow_cnt.setText(Integer.toString(measureResultData.deltaCnt));

        tv_hammer_type.setText(measureResultData.info.get("hammerType"));
        tv_hammer_weigh.setText(measureResultData.info.get("hammerweigh"));
        tv_drop_height.setText(measureResultData.info.get("dropHeight"));

        tv_stand_avg_set.setText(measureResultData.info.get("standAvgSet"));

        tv_test_date.setText(" : " + measureResultData.testDate);
        tv_test_time.setText(" : " + measureResultData.testTime);

        // Either coordinate being "-" marks the location as unknown, so a single "-" is shown
        // instead of a half pair; lat "12.3" with lon "-" shows "-".
        if (measureResultData.latStr.equals("-") || measureResultData.lonStr.equals("-")) {
            tv_location.setText("-");
        } else {
            tv_location.setText(measureResultData.latStr + " , " + measureResultData.lonStr);
        }

        tv_supervisor.setText(Const.SUPERVISOR);
        tv_superintendent.setText(Const.SUPERINTENDENT);
        // avgPen and avgReb are printed through toString, while the final set shows the float
        // sumPen.
        tv_avg_set.setText(measureResultData.avgPen.toString());
        tv_final_set.setText(Float.toString(measureResultData.sumPen));
        tv_rebound_avg_set.setText(measureResultData.avgReb.toString());
    }

    /**
     * This method updates the blow count and average TextViews of the "main" report.
     */
    public void modifyReport() {
        // Only the main report tracks new blows; other tags return with the views unchanged.
        if (!tag.equals("main")) return;

        tv_blow_cnt.setText(Integer.toString(measureResultData.deltaCnt));
        tv_avg_set.setText(measureResultData.avgPen.toString());
        tv_rebound_avg_set.setText(measureResultData.avgReb.toString());
    }

    /**
     * This method can be used to store pdf data from this view.
     */
    public void saveMeasurePdf() throws IOException {
        // We differentiate files for each test like "main", "raw".
        String tempPath = Const.DIR_PROJECT_AREA_PATH + "/";
        // pileNumber names the file, so saving again for the same pile replaces the same file;
        // pile "P12" gives P12.pdf for main and P12_raw.pdf for any other tag.
        tempPath += measureResultData.info.get("pileNumber");
        String reportPath;

        if (tag.equals("main")) {
            reportPath = tempPath + ".pdf";
        } else {
            reportPath = tempPath + "_raw.pdf";
        }

        FileOutputStream fos = null;

        try {
            // Directory check is called with true as its second argument; if it reports failure, a
            // warning is logged and the method returns without writing or throwing.
            if (!Utils.chkExitsDirectory(new File(Const.DIR_PROJECT_AREA_PATH), true)) {
                Log.w("ContentValues", "check system folder is not exists or create folder fail");
                return;
            }

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            try {
                // The view must already be laid out. A zero width or height makes createBitmap
                // throw, which reaches the caller as an IOException, and no file is written.
                Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);

                PdfDocument pdfDocument = new PdfDocument();
                // Page is 65% of the view in each direction; a 1000 x 1400 view gives a 650 x 910
                // page.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                        (int) (viewWidth * 0.65f), (int) (viewHeight * 0.65f), 1).create();
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);

                Canvas pdfCanvas = page.getCanvas();
                // Drawing is scaled to 60%, so the bitmap fits inside the larger 65% page; with a
                // 1000 px wide view it spans 600 of the 650 page units.
                pdfCanvas.scale(0.6f, 0.6f);

                int bitW = (int) (viewWidth * 0.6f);
                int bitH = (int) (viewHeight * 0.6f);

                Paint paint = new Paint();
                // Offsets use integer division: for width 1000, 650 / 600 is 1, so x is 1 * 100 /
                // 2 = 50 canvas units, 30 page units after scaling. For any size of 2 or more the
                // quotient is 1, so both offsets are 50; a size below 2 makes bitW or bitH zero
                // and the division throws.
                pdfCanvas.drawBitmap(bitmap,
                        page.getInfo().getPageWidth() / bitW * 100 / 2,
                        page.getInfo().getPageHeight() / bitH * 100 / 2,
                        paint);
                pdfDocument.finishPage(page);

                fos = new FileOutputStream(reportPath);
                pdfDocument.writeTo(fos);
                pdfDocument.close();
            } catch (Exception e) {
                // Reported to the caller, which keeps the earlier report.
                throw new IOException(e);
            } finally {
                // fos is still null when the failure comes before the stream is opened; the
                // resulting NullPointerException is swallowed here.
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
        } catch (RuntimeException ex) {
            // Reached only by runtime exceptions from the directory check or the size reads,
            // because the inner block turns all of its exceptions into IOException, which is
            // checked and passes through to the caller.
            ex.printStackTrace();
        }
    }

    /**
     * This method can be used to make data records, and use method makeGraph.
     */
    public void makeRecord() {
        // These lists stay null outside the valid main path; makeGraph reads each only when the
        // matching exist flag is set.
        ArrayList<Entry> values = null, rebValues = null, rebPerPerValues = null, penDiffValues = null;
        // Always created, so makeGraph's total data set always gets a list; it stays empty in the
        // valid main path.
        ArrayList<Entry> rebIter = new ArrayList<>();
        ArrayList<Float> penValues = null;

        int totalCount;

        // Non-main reports plot the rebound trace one sample per x unit, so three samples land at
        // x 0, 1 and 2; existFullReb turns true only once a sample exists.
        if (!tag.equals("main")) {
            for (int i = 0; i < measureResultData.reboundValues.size(); i++) {
                existFullReb = true;
                float rebValue = measureResultData.reboundValues.get(i);
                rebIter.add(new Entry(i, rebValue));
            }

            this.makeGraph(null, null, null, null, rebIter, null);
        } else {
            // totalCount is the number of blows plotted; a non-empty penList must hold at least
            // that many entries, since it is indexed up to totalCount - 1.
            totalCount = measureResultData.deltaCnt;

            if (measureResultData.valid) {
                // total variable
                values = new ArrayList<>();
                rebValues = new ArrayList<>();
                rebPerPerValues = new ArrayList<>();
                penDiffValues = new ArrayList<>();

                penValues = measureResultData.diffPen;
                float penValue;

                ArrayList<ArrayList<Float>> totalReboundList = this.measureResultData.reboundLists;
                ArrayList<Float> totalPenList = this.measureResultData.penList;
                ArrayList<Object[]> totalReboundPerPDList = this.measureResultData.reboundPerPDList;

                boolean rebExist;

                // rebExist guards every use of reboundLists: the list must be non-null and have an
                // entry for every blow.
                rebExist = totalReboundList != null && totalReboundList.size() >= totalCount;
                int loopCount;

                // With no set samples the set series are skipped and loopCount stays 1000 for
                // spacing the rebound samples.
                if (totalPenList.size() == 0) {
                    existPen = false;
                    loopCount = 1000;
                } else {
                    existPen = true;
                    loopCount = 1000;

                    for (int i = 0; i < totalCount; i++) {
                        penValue = totalPenList.get(i);

                        // loopCount follows the current blow's rebound sample count when that list
                        // is non-empty; a blow with a null or empty list reuses the previous
                        // blow's count, or 1000 before any.
                        if (rebExist) {
                            if (totalReboundList.get(i) != null && totalReboundList.get(i).size() > 0) {
                                loopCount = totalReboundList.get(i).size();
                            }
                        }

                        // Difference point sits at the start of each blow after the first, at that
                        // blow's set value.
                        if (i > 0)
                            penDiffValues.add(new Entry(i, penValue));

                        // Set value is repeated across the blow so the stepped line is flat;
                        // loopCount 4 at blow 2 gives x 2.0, 2.25, 2.5 and 2.75.
                        for (int j = 0; j < loopCount; j++) {
                            values.add(new Entry(i + (j / (float) loopCount), penValue));

                            // Pads the difference series with NaN at every fractional position, so
                            // only blow-start points carry values.
                            if (j != 0) {
                                penDiffValues.add(new Entry(i + (j / (float) loopCount), Float.NaN));
                            }
                        }
                    }
                }

                // Rebound lines are built only when Const.DATA_TYPE equals DATA_TYPE_SV_REB;
                // otherwise existReb is cleared.
                if (rebExist && Const.DATA_TYPE.equals(Const.DATA_TYPE_SV_REB)) {
                    existReb = true;

                    for (int i = 0; i < totalCount; i++) {
                        // The final loopCount spaces every blow's samples. A blow is read only
                        // as far as its own list holds, and at most loopCount samples.
                        for (int j = 0; j < loopCount && j < totalReboundList.get(i).size(); j++) {
                            float rebValue = totalReboundList.get(i).get(j);

                            rebValues.add(new Entry(i + (j / (float) loopCount), rebValue));
                        }
                    }
                } else {
                    existReb = false;
                }

                if (rebExist && (totalReboundPerPDList != null && totalReboundPerPDList.size() >= totalCount)
                        && Const.DATA_TYPE.equals(Const.DATA_TYPE_SV_REB)) {
                    existPerPD = true;

                    for (int i = 0; i < totalCount; i++) {
                        // Each reboundPerPDList item is an Object array: element 0 is unboxed as
                        // an int sample index and element 2 as a float value, so they must hold an
                        // Integer and a Float.
                        int index = (int) totalReboundPerPDList.get(i)[0];

                        // One point per blow at the sample matching the stored index, NaN
                        // elsewhere; index 2 with loopCount 4 at blow 1 puts the value at x 1.5,
                        // and an index of loopCount or more gives that blow no point.
                        for (int j = 0; j < loopCount; j++) {
                            if (j == index) {
                                float rebIndex = (float) totalReboundPerPDList.get(i)[2];
                                rebPerPerValues.add(new Entry(i + (j / (float) loopCount), rebIndex));
                            } else {
                                rebPerPerValues.add(new Entry(i + (j / (float) loopCount), Float.NaN));
                            }
                        }
                    }
                } else {
                    existPerPD = false;
                }

                // penValues here is diffPen, passed as the highlight source; rebIter is empty on
                // this path and existFullReb keeps its earlier value, false on a new instance.
                this.makeGraph(values, penDiffValues, rebValues, rebPerPerValues, rebIter, penValues);
            } else {
                // Invalid main data falls back to the same raw rebound trace as non-main reports.
                if (measureResultData.reboundValues.size() == 0)
                    existFullReb = false;
                else
                    existFullReb = true;

                for (int i = 0; i < measureResultData.reboundValues.size(); i++) {
                    float rebValue = measureResultData.reboundValues.get(i);
                    rebIter.add(new Entry(i, rebValue));
                }
                this.makeGraph(null, null, null, null, rebIter, null);
            }
        }
    }

    /**
     * This is private method, called in makeRecord().
     * Also, this method builds the data sets of the lineChart graph.
     */
    private void makeGraph(
            ArrayList<Entry> penValues,
            ArrayList<Entry> penDiffValues,
            ArrayList<Entry> rebValues,
            ArrayList<Entry> rebPerPDValues,
            ArrayList<Entry> totalValues,
            ArrayList<Float> penDiffList
    ) {
        try {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            // Built on every call from totalValues, but added to the chart only when existFullReb
            // is set.
            LineDataSet totalDataSet = new LineDataSet(totalValues, "Total data");

            totalDataSet.setLineWidth(2);
            totalDataSet.setCircleRadius(3);
            totalDataSet.setCircleColor(Color.parseColor("#E6749D"));
            totalDataSet.setCircleHoleColor(Color.parseColor("#E6749D"));
            totalDataSet.setColor(Color.parseColor("#E6749D"));
            totalDataSet.setDrawCircleHole(false);
            totalDataSet.setDrawCircles(false);
            totalDataSet.setDrawHorizontalHighlightIndicator(false);
            totalDataSet.setDrawHighlightIndicators(false);
            totalDataSet.setDrawValues(false);

            // The order sets are added is what getHilights relies on: with rebound present it
            // reads rebound at 0, set at 1 and difference at 2; without it, set at 0 and
            // difference at 1.
            if (tag.equals("main")) {
                if (existFullReb == true) {
                    dataSets.add(totalDataSet);
                }

                if (existReb) {
                    LineDataSet rebDataSet = new LineDataSet(rebValues, "Rebound data");

                    rebDataSet.setLineWidth(2);
                    rebDataSet.setCircleRadius(3);
                    rebDataSet.setCircleColor(Color.parseColor("#E6749D"));
                    rebDataSet.setCircleHoleColor(Color.parseColor("#E6749D"));
                    rebDataSet.setColor(Color.parseColor("#E6749D"));
                    rebDataSet.setDrawCircleHole(false);
                    rebDataSet.setDrawCircles(false);
                    rebDataSet.setDrawHorizontalHighlightIndicator(false);
                    rebDataSet.setDrawHighlightIndicators(false);
                    rebDataSet.setDrawValues(false);

                    dataSets.add(rebDataSet);
                }

                if (existPen) {
                    // STEPPED mode draws the set as a flat step per blow, while the difference set
                    // draws circles at its points in a separate colour.
                    LineDataSet penDataSet = new LineDataSet(penValues, "Set data");
                    LineDataSet diDataSet = new LineDataSet(penDiffValues, "Set data diff");

                    penDataSet.setLineWidth(2);
                    penDataSet.setCircleRadius(6);
                    penDataSet.setCircleColor(Color.parseColor("#FFA1B4DC"));
                    penDataSet.setColor(Color.parseColor("#FFA1B4DC"));
                    penDataSet.setDrawCircleHole(false);
                    penDataSet.setDrawCircles(false);
                    penDataSet.setDrawHorizontalHighlightIndicator(false);
                    penDataSet.setDrawHighlightIndicators(false);
                    penDataSet.setDrawValues(false);
                    penDataSet.setMode(LineDataSet.Mode.STEPPED);

                    diDataSet.setCircleRadius(2);
                    diDataSet.setCircleColor(Color.parseColor("#538053"));
                    diDataSet.setCircleHoleColor(Color.parseColor("#538053"));
                    diDataSet.setColor(Color.parseColor("#538053"));
                    diDataSet.setDrawCircleHole(false);
                    diDataSet.setDrawCircles(true);
                    diDataSet.setDrawHorizontalHighlightIndicator(false);
                    diDataSet.setDrawHighlightIndicators(false);
                    diDataSet.setDrawValues(false);

                    dataSets.add(penDataSet);
                    dataSets.add(diDataSet);
                }

                if (existPerPD) {
                    LineDataSet rebPerDataSet = new LineDataSet(rebPerPDValues, null);

                    rebPerDataSet.setCircleRadius(2);
                    rebPerDataSet.setCircleColor(Color.parseColor("#E6749D"));
                    rebPerDataSet.setCircleHoleColor(Color.parseColor("#E6749D"));
                    rebPerDataSet.setColor(Color.parseColor("#E6749D"));
                    rebPerDataSet.setDrawCircleHole(false);
                    rebPerDataSet.setDrawCircles(true);
                    rebPerDataSet.setDrawHorizontalHighlightIndicator(false);
                    rebPerDataSet.setDrawHighlightIndicators(false);
                    rebPerDataSet.setDrawValues(false);

                    dataSets.add(rebPerDataSet);
                }

                // lineChart set part
                if (measureResultData.valid) {
                    this.chartSetting(lineChart, true); // true means we do not hide label part
                    LineData lineData = new LineData(dataSets);
                    lineChart.setData(lineData);

                    // chart highlight values and marker
                    ArrayList<Highlight> highlights = this.getHilights(lineData, penDiffList);
                    // Highlights are computed from the same LineData just handed to the chart, so
                    // their data set indexes match what is drawn.
                    Highlight[] h = highlights.toArray(new Highlight[0]);
                    lineChart.highlightValues(h);

                    // CustomMarkerView receives the number of data sets along with its layout.
                    MarkerView mv = new CustomMarkerView(mContext, R.layout.view_marker,
                            lineData.getDataSetCount());
                    mv.setChartView(lineChart);
                    lineChart.setMarker(mv);
                } else {
                    this.chartSetting(lineChart, false); // false means we have to hide label part
                    LineData lineData = new LineData(dataSets);
                    lineChart.setData(lineData);
                }
            } else {
                // Non-main reports show at most the raw trace, with x labels hidden.
                if (existFullReb == true) {
                    dataSets.add(totalDataSet);
                }

                this.chartSetting(lineChart, false); // false means we have to hide label part
                LineData lineData = new LineData(dataSets);
                lineChart.setData(lineData);
            }

            lineChart.invalidate();
        } catch (Exception ex) {
            // Any failure while building the sets is printed and the method returns without
            // rethrowing.
            ex.printStackTrace();
        }
    }

    /**
     * This is method about lineChart, called from makeGraph().
     * @param legendShow    This is label show flag.
     */
    private void chartSetting(LineChart chart, boolean legendShow) {
        try {
            // x-axis
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(Color.BLACK);
            // Dash length is the blow count and the gap 24, so the dash pattern changes with
            // deltaCnt.
            xAxis.enableGridDashedLine(measureResultData.deltaCnt, 24, 0);
            xAxis.setCenterAxisLabels(true);

            if (measureResultData.valid) {
                // Forcing deltaCnt + 1 labels gives one label per blow boundary from the first to
                // the last x.
                xAxis.setLabelCount(measureResultData.deltaCnt + 1, true);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Values are rounded and shifted by one to give 1-based blow numbers: x 0
                        // shows "#1", and x 2.6 rounds to 3 and shows "#4".
                        int tmpValue = Math.round(value);
                        return "#" + (tmpValue + 1);
                    }
                });
            }

            if (!legendShow)
                xAxis.setDrawLabels(false);

            // y-axis
            YAxis yAxis = chart.getAxisLeft();
            yAxis.setTextColor(Color.BLACK);
            // Fixed range from -30 to 160 with 20 labels, which does not adapt to the plotted
            // data.
            yAxis.setAxisMinimum(-30f);
            yAxis.setAxisMaximum(160f);
            yAxis.setDrawGridLines(true);
            yAxis.setLabelCount(20);

            YAxis yAxisRight = chart.getAxisRight();
            // While the right axis is disabled, the grid and label settings after this line are
            // not shown.
            yAxisRight.setEnabled(false);
            yAxisRight.setDrawGridLines(true);
            yAxisRight.setDrawLabels(true);

            // legend
            Legend legend = chart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);

            // makeGraph calls this before setData, so these are the entries the legend held before
            // the new sets arrive; when there are four, only the first three are kept as a custom
            // legend.
            int legendSize = legend.getEntries().length;

            if (legendSize == 4) {
                LegendEntry[] legendItems = legend.getEntries();
                LegendEntry[] newLegendItems = {legendItems[0], legendItems[1], legendItems[2]};
                chart.getLegend().setCustom(newLegendItems);
            }

            // Chart part
            Description description = new Description();
            description.setText("");
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDrawGridBackground(false);
            chart.setDescription(description);
            // Touch is off, so the only highlights are those set in makeGraph and the chart cannot
            // be panned or zoomed.
            chart.setTouchEnabled(false);
            chart.setExtraOffsets(0, 0, 0, 10f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method used to set marker hilight.
     * @param lineData      This is to decide what is dataset
     * @param rebList       This is the penetration difference data
     */
    private ArrayList<Highlight> getHilights(LineData lineData, ArrayList<Float> rebList) {
        ArrayList<Highlight> highlights = new ArrayList<Highlight>();

        // Chooses indexes from the data set count, mirroring makeGraph's order: more than two
        // means rebound at 0, set at 1 and difference at 2; otherwise set at 0 and difference at
        // 1.
        if (lineData.getDataSetCount() > 2) {
            // Bounds are cast to int, dropping fractions; a set spanning 0.0 to 4.75 gives blows 0
            // through 4.
            int penX1 = (int) lineData.getDataSetByIndex(1).getXMin();
            int penX2 = (int) lineData.getDataSetByIndex(1).getXMax();
            int rebX1 = (int) lineData.getDataSetByIndex(0).getXMin();
            int rebX2 = (int) lineData.getDataSetByIndex(0).getXMax();
            int diX1 = (int) lineData.getDataSetByIndex(2).getXMin();
            int diX2 = (int) lineData.getDataSetByIndex(2).getXMax();
            float penY, diY, rebY;

            ArrayList<Object[]> reboundPerPDList = this.measureResultData.reboundPerPDList;
            ArrayList<ArrayList<Float>> reboundLists = this.measureResultData.reboundLists;

            if (existPen) {
                // One highlight per blow at its middle, x + 0.5, using the y of the set entry at
                // the blow's start.
                for (int i = penX1; i < penX2 + 1; i++) {
                    penY = lineData.getDataSetByIndex(1).
                            getEntryForXValue(i, Float.NaN).getY();

                    highlights.add(new Highlight(i + 0.5f, penY, 1));
                }

                // Upper bound is exclusive here: with difference x from 0 to 4.75, i runs 0 to 3
                // and highlight i lands at x i + 1 with rebList value i, so rebList needs at least
                // diX2 entries.
                for (int i = diX1; i < diX2; i++) {
                    diY = rebList.get(i).floatValue();
                    highlights.add(new Highlight(i + 1, diY, 2));
                }
            }

            if (existPerPD) {
                for (int i = rebX1; i < rebX2 + 1; i++) {
                    // Element 1 gives y and element 0 the sample index; dividing by that blow's
                    // rebound count places the point inside the blow, so index 250 of 1000 at blow
                    // 3 gives x 3.25.
                    rebY = (float) reboundPerPDList.get(i)[1];
                    float rebSize = reboundLists.get(i).size();
                    int rebValue = (int) reboundPerPDList.get(i)[0];
                    float rebX;

                    rebX = rebValue / rebSize;
                    rebX += i;
                    highlights.add(new Highlight(rebX, rebY, 0));
                }
            }
        } else {
            // Without a rebound set, set is at 0 and difference at 1, and the same per-blow and
            // boundary highlights are built with those indexes.
            int penX1 = (int) lineData.getDataSetByIndex(0).getXMin();
            int penX2 = (int) lineData.getDataSetByIndex(0).getXMax();
            int diX1 = (int) lineData.getDataSetByIndex(1).getXMin();
            int diX2 = (int) lineData.getDataSetByIndex(1).getXMax();
            float penY, diY;

            if (existPen) {
                for (int i = penX1; i < penX2 + 1; i++) {
                    penY = lineData.getDataSetByIndex(0)
                            .getEntryForXValue(i, Float.NaN).getY();
                    highlights.add(new Highlight(i + 0.5f, penY, 0));
                }

                for (int i = diX1; i < diX2; i++) {
                    diY = rebList.get(i);
                    highlights.add(new Highlight(i + 1, diY, 1));
                }
            }
        }

        return highlights;
    }
}
