/*
 * Drives GraphView end to end: a series goes through DataAnalysis, and the result is handed to a
 * live MeasureView through its UI handler. The report fragment then writes its PDFs, the area's
 * property record and a result.csv row. Background work is held in setUp and released only by
 * runBackground inside report(), so every file check comes after that call. The tests also cover
 * rewriting a report with another blow count, refusing to save a report that was never laid out,
 * and a rebound series whose blows are spaced unevenly.
 */
package com.alritor.piletester.fragment;

import static com.alritor.piletester.AppHarness.area;
import static com.alritor.piletester.AppHarness.blows;
import static com.alritor.piletester.AppHarness.click;
import static com.alritor.piletester.AppHarness.dialog;
import static com.alritor.piletester.AppHarness.dialogMessage;
import static com.alritor.piletester.AppHarness.fragment;
import static com.alritor.piletester.AppHarness.idle;
import static com.alritor.piletester.AppHarness.launchLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alritor.delta4a.dataAnalysis.DataAnalysis;
import com.alritor.piletester.AppHarness;
import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.controller.UIController;
import com.alritor.piletester.data.view.ReportView;
import com.alritor.piletester.data.vo.MeasureResultData;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphViewTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // Keeps background tasks queued until runBackground is called, so the tests choose when
        // the files are written.
        AppHarness.holdBackground();
    }

    /**
     * Loads the file with PDFBox, so a file that is missing or not a PDF fails the test here.
     */
    private static int pages(File pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return document.getNumberOfPages();
        }
    }

    /**
     * Opens the measure screen, with 관입량+리바운드 chosen when withRebound, and hands it the
     * report of the series as TesterController.saveMeasureResult builds it; then lets it save.
     */
    private static GraphView report(ArrayList<Float> series, boolean withRebound) throws Exception {
        MainActivity activity = launchLoggedIn();
        // The radio button must be chosen before the measure screen opens, because it sets
        // Const.DATA_TYPE for the measurement.
        if (withRebound) click(activity, R.id.rbtn_view_home_data_set_pen_reb);
        click(activity, R.id.btn_view_menu_home_rebound);
        MeasureView measureView = (MeasureView) fragment(activity, MeasureView.class);

        // DataAnalysis uses the hammer type that the home screen placed in Const from lastMeasure.
        DataAnalysis dataAnalysis = new DataAnalysis(Const.HAMMER_TYPE, 30);
        dataAnalysis.dataAnalysisProcess(series);
        ArrayList<Float> penList = dataAnalysis.getPenetrationList();
        MeasureResultData result = new MeasureResultData(penList, series, dataAnalysis.getReboundList(),
                dataAnalysis.dataAnalysisForReboundPerPD(dataAnalysis.getReboundList(), penList), System.currentTimeMillis(), "-", "-", true);
        GraphView graphView = new GraphView();
        graphView.setDataSet(result);
        // The fragment is added through the same ADD_FRAG message the measure screen handles, so
        // it is attached the way the app attaches it; idle() then runs the transaction before the
        // saves are released.
        measureView.UIHandler.obtainMessage(UIController.UI_TYPE.ADD_FRAG.ordinal(), graphView).sendToTarget();
        idle();
        AppHarness.runBackground();
        return graphView;
    }

    @Test
    public void reportIsSavedAsPdfsRecordAndCsvRowThenRewrittenWithAnotherBlowCount() throws Exception {
        File area = area("현장1", "구역A", "projectName=현장1", "projectArea=구역A", "supervisor=김감독", "superintendent=이대리",
                "lastMeasure=P1__1,PHC,12,sv,드롭 해머,5,1.5,3,4");
        // result.csv already holds four header lines in MS949, so the new report row becomes line
        // index 4.
        Files.write(new File(area, "result.csv").toPath(), "Project name,현장1, ,Supervisor,김감독\nProject Area,구역A, ,Superintendent,이대리\n\nN.O,Pile Number\n".getBytes("MS949"));
        GraphView graphView = report(blows(5, 2f), false);

        assertEquals(1, pages(new File(area, "P1__1.pdf")));
        assertEquals(1, pages(new File(area, "P1__1_raw.pdf")));
        // Five blows against a standard of four: the first is left out and the result warns.
        assertEquals("4||2.0||WNG||-||-||0", Utils.readToProperty(area.getPath(), "P1__1"));
        // NEXT__P1 moves on to series 2, and pileIndex counts one saved report.
        assertEquals("2", Utils.readToProperty(area.getPath(), "NEXT__P1"));
        assertEquals("1", Utils.readToProperty(area.getPath(), "pileIndex"));
        List<String> csv = Files.readAllLines(new File(area, "result.csv").toPath(), Charset.forName("MS949"));
        assertEquals(5, csv.size());
        // Eight of the ten driven millimetres fall in the four kept blows, giving 8.0 in total and
        // 2.0 on average.
        assertTrue(csv.get(4), csv.get(4).startsWith("1,P1__1,PHC,12,4,드롭 해머,5,1.5,8.0,2.0,-,3,WNG(4),"));
        assertTrue(dialogMessage(dialog(graphView, "dlg_alert")).startsWith("CODE(4) "));
        assertEquals("이대리", ((TextView) graphView.getView().findViewById(R.id.tv_view_graph_superintendent)).getText().toString());

        // The kept total of 8.0 stays and is divided by the new count: 8.0 / 3 ≈ 2.7, with warning
        // code 3.
        graphView.modifyReport("3");
        assertEquals("3||2.7||WNG||-||-||0", Utils.readToProperty(area.getPath(), "P1__1"));
        csv = Files.readAllLines(new File(area, "result.csv").toPath(), Charset.forName("MS949"));
        // The line count stays at five, so the report's row is rewritten in place rather than
        // added again.
        assertEquals(5, csv.size());
        assertTrue(csv.get(4), csv.get(4).startsWith("1,P1__1,PHC,12,3,드롭 해머,5,1.5,8.0,2.7,-,3,WNG(3),"));
        assertEquals(1, pages(new File(area, "P1__1.pdf")));

        // A report that was never laid out is not saved, and its caller is told.
        ReportView unlaid = new ReportView(graphView.getContext(), null, new MeasureResultData(blows(1, 2f), new ArrayList<Float>(), 0L, "-", "-", true), "main");
        assertThrows(IOException.class, unlaid::saveMeasurePdf);
    }

    @Test
    public void reboundReportWithUnevenlySpacedBlowsIsSaved() throws Exception {
        File area = area("현장1", "구역A", "projectName=현장1", "projectArea=구역A", "supervisor=김감독", "superintendent=이대리",
                "lastMeasure=P1__1,PHC,12,sv,드롭 해머,5,1.5,3,4");
        ArrayList<Float> series = blows(5, 2f);
        // The second blow follows the first after 30 frames rather than 60.
        series.subList(90, 120).clear();

        // withRebound switches the data type, and the unevenly spaced blows must still give
        // one-page PDFs.
        report(series, true);

        assertEquals(Const.DATA_TYPE_SV_REB, Const.DATA_TYPE);
        assertEquals(1, pages(new File(area, "P1__1.pdf")));
        assertEquals(1, pages(new File(area, "P1__1_raw.pdf")));
    }
}
