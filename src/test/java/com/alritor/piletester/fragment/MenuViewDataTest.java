/*
 * Tests the history screen against a prepared area holding two saved reports, P1__1 with a
 * position and P2__1 without. An in-process SMTP server replaces the mail host through static
 * Const fields, and background work is held until runBackground so mail results can be checked in
 * order. The tests cover listing and viewing reports and mailing the checked ones as a zip. They
 * also cover the 25 MB selection limit, refusals for a bad recipient or no network, an empty
 * project, a closed viewer, and the map script built from records with a position.
 */
package com.alritor.piletester.fragment;

import static com.alritor.piletester.AppHarness.area;
import static com.alritor.piletester.AppHarness.fragment;
import static com.alritor.piletester.AppHarness.idle;
import static com.alritor.piletester.AppHarness.latestToast;
import static com.alritor.piletester.AppHarness.launchLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alritor.piletester.AppHarness;
import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

@RunWith(RobolectricTestRunner.class)
public class MenuViewDataTest {
    /**
     * A dynamic port keeps parallel runs from clashing; setUp copies the chosen port into
     * Const.MAIL_SMTP_PORT.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private File area;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.holdBackground();
        smtp.start();
        // The server accepts the app's own sender account, so the login the app makes with these
        // Const values succeeds.
        smtp.setUser(Const.FROM_MAIL, Const.MAIL_PWD);
        Const.MAIL_SMTP_HOST = "localhost";
        Const.MAIL_SMTP_PORT = smtp.getSmtp().getPort();

        // The last field of each record is 0 for a report not yet mailed; P2__1 uses "-" for both
        // coordinates.
        area = area("현장1", "구역A", "projectName=현장1", "projectArea=구역A", "supervisor=김감독", "superintendent=이대리",
                "email=site@mail.example", "lastMeasure=P2__1,PHC,12,sv,드롭 해머,5,1.5,3,5",
                "P1__1=5||2.0||O.K||37.50000000||127.00000000||0", "NEXT__P1=2", "P2__1=3||4.0||N.G||-||-||0", "NEXT__P2=2", "pileIndex=2");
        for (String name : new String[]{"P1__1", "P2__1"}) {
            // The one-line PDF header is padded with zeros to 2048 bytes, and the csv is 1024 zero
            // bytes, so the selected size is easy to predict.
            byte[] pdf = Arrays.copyOf("%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n".getBytes(StandardCharsets.ISO_8859_1), 2048);
            Files.write(new File(area, name + ".pdf").toPath(), pdf);
            Files.write(new File(area, name + ".csv").toPath(), new byte[1024]);
        }
    }

    @After
    public void tearDown() {
        // Called even when a test has already stopped the server; later tests start a new one in
        // setUp.
        smtp.stop();
    }

    private static MainActivity openHistory() throws Exception {
        MainActivity activity = launchLoggedIn();
        ((BottomNavigationView) activity.findViewById(R.id.layout_view_menu_navigation)).setSelectedItemId(R.id.nav_item_history);
        idle();
        return activity;
    }

    /**
     * A null convertView makes the adapter build a fresh row each call, so a row fetched again
     * shows the adapter's stored checked state.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void projectTabListsRecordsAndMailsCheckedReports() throws Exception {
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.lv_view_data_project);
        assertEquals(2, list.getAdapter().getCount());
        // P2__1, the record named in lastMeasure, is listed first.
        View newest = row(list, 0);
        assertEquals("P2__1", ((TextView) newest.findViewById(R.id.tv_view_menu_data_no)).getText().toString());
        assertEquals("3", ((TextView) newest.findViewById(R.id.tv_view_menu_data_blow_count)).getText().toString());
        assertEquals("N.G", ((TextView) newest.findViewById(R.id.tv_view_menu_data_result)).getText().toString());

        newest.findViewById(R.id.btn_view_menu_data_report_view).performClick();
        idle();
        ProjectPdfViewer viewer = (ProjectPdfViewer) fragment(activity, ProjectPdfViewer.class);
        assertEquals(area.getPath() + "/P2__1", viewer.file);

        newest.findViewById(R.id.chkb_view_menu_data_item).performClick();
        // The pdf and csv of P2__1 make 2048 + 1024 = 3072 bytes, shown as 3KB.
        assertEquals("3KB / 25MB", ((TextView) activity.findViewById(R.id.tv_view_data_project_file_size)).getText().toString());

        activity.findViewById(R.id.btn_view_menu_data_project_mail).performClick();
        idle();
        AppHarness.runBackground();

        assertEquals(activity.getString(R.string.toast_menu_data_project_mail_success), latestToast());
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("site@mail.example", received[0].getAllRecipients()[0].toString());
        // The raw stream is parsed again as multipart; body part 1 is the attachment after the
        // text part.
        MimeMultipart content = new MimeMultipart(new ByteArrayDataSource(received[0].getRawInputStream(), received[0].getContentType()));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(content.getBodyPart(1).getInputStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        assertEquals(List.of("P2__1.pdf", "P2__1.csv"), entries);
        // The zip made for the mail is removed from the area after sending.
        assertEquals(0, area.list((dir, name) -> name.endsWith(".zip")).length);
        // Only the mailed report has its last field set to 1.
        assertEquals("3||4.0||N.G||-||-||1", Utils.readToProperty(area.getPath(), "P2__1"));
        assertEquals("5||2.0||O.K||37.50000000||127.00000000||0", Utils.readToProperty(area.getPath(), "P1__1"));
    }

    @Test
    public void aReportMailThatFailsLeavesTheReportsUnsent() throws Exception {
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.lv_view_data_project);
        row(list, 0).findViewById(R.id.chkb_view_menu_data_item).performClick();
        // The server stops after the selection but before the send, so the mail fails during
        // runBackground.
        smtp.stop();
        activity.findViewById(R.id.btn_view_menu_data_project_mail).performClick();
        idle();
        AppHarness.runBackground();
        assertEquals(activity.getString(R.string.toast_menu_data_project_mail_fail), latestToast());
        assertEquals("3||4.0||N.G||-||-||0", Utils.readToProperty(area.getPath(), "P2__1"));
    }

    @Test
    public void aProjectWithoutAreasShowsNoRecords() throws Exception {
        // A project folder with no area folders inside.
        new File(Const.DIR_PILETESTER, "현장2").mkdirs();
        MainActivity activity = openHistory();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_view_data_project).getVisibility());
        MenuViewData data = (MenuViewData) fragment(activity, MenuViewData.class);
        data.prNameSpinner.setSelection(((android.widget.ArrayAdapter<String>) data.prNameSpinner.getAdapter()).getPosition("현장2"));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.lv_view_data_project).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_view_data_empty).getVisibility());
    }

    @Test
    public void aReportViewerClosedBeforeItsRetryStaysClosed() throws Exception {
        Files.write(new File(area, "P2__1.pdf").toPath(), "not a pdf".getBytes(StandardCharsets.ISO_8859_1));
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.lv_view_data_project);
        row(list, 0).findViewById(R.id.btn_view_menu_data_report_view).performClick();
        idle();
        ((ProjectPdfViewer) fragment(activity, ProjectPdfViewer.class)).dismiss();
        // Advances looper time by 1000 ms, so any delayed work from the unreadable file runs after
        // the viewer is dismissed.
        AppHarness.idleFor(1000);
        assertEquals(null, fragment(activity, ProjectPdfViewer.class));
    }

    @Test
    public void aSelectionThatWouldPass25MbIsUndone() throws Exception {
        try (RandomAccessFile pdf = new RandomAccessFile(new File(area, "P1__1.pdf"), "rw")) {
            // 20L << 20 is 20 MiB, and 10L << 20 is 10 MiB, so both together come to 30 MB, above
            // the 25 MB limit.
            pdf.setLength(20L << 20);
        }
        try (RandomAccessFile pdf = new RandomAccessFile(new File(area, "P2__1.pdf"), "rw")) {
            pdf.setLength(10L << 20);
        }
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.lv_view_data_project);
        TextView size = activity.findViewById(R.id.tv_view_data_project_file_size);
        row(list, 1).findViewById(R.id.chkb_view_menu_data_item).performClick();
        assertEquals("20MB / 25MB", size.getText().toString());

        // Row 0 is P2__1; adding its 10 MB would pass the limit, so the check is undone and the
        // shown size stays.
        row(list, 0).findViewById(R.id.chkb_view_menu_data_item).performClick();
        assertEquals("25MB를 초과하여 선택할 수 없습니다.", latestToast());
        assertEquals("20MB / 25MB", size.getText().toString());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.chkb_view_menu_data_item)).isChecked());
    }

    @Test
    public void invalidRecipientSendsNothing() throws Exception {
        // Written after setUp, so the history screen reads this bad address when it opens.
        Utils.writeToProperty(area.getPath(), "email", "not-an-address");
        MainActivity activity = openHistory();
        activity.findViewById(R.id.btn_view_menu_data_project_excel).performClick();
        idle();
        AppHarness.runBackground();
        assertEquals(activity.getString(R.string.toast_menu_data_pr_mail_invalid), latestToast());
        assertEquals(0, smtp.getReceivedMessages().length);
        // The report files are left in place when nothing is sent.
        assertTrue(new File(area, "P1__1.pdf").exists());

        // With no active network, the check fails before any mail work is queued.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_view_menu_data_project_bug).performClick();
        idle();
        assertEquals("메일 전송을 위해 네트워크 연결을 확인해 주세요.", latestToast());
        // runBackground returning 0 and the empty inbox show that no mail was tried.
        assertEquals(0, AppHarness.runBackground());
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void mapTabPlotsTheRecordsThatHaveAPosition() throws Exception {
        MainActivity activity = openHistory();
        ((BottomNavigationView) activity.findViewById(R.id.layout_view_data_navigation)).setSelectedItemId(R.id.nav_item_map);
        idle();
        String script = shadowOf((WebView) activity.findViewById(R.id.wv_data_map)).getLastLoadedUrl();
        // Only records with coordinates are passed to the page's setDatas call, each with its
        // average set as val.
        assertEquals("javascript:webview.setDatas([{\"y\":\"37.50000000\",\"x\":\"127.00000000\",\"id\":\"P1__1\",\"val\":\"2.0\",\"result\":\"O.K\"}])", script);
        assertFalse(script.contains("P2__1"));
    }
}
