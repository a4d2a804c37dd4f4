/*
 * Exercises the home form's path into measuring. The form is prefilled from the area's
 * lastMeasure, and empty fields and file-name-unsafe pile numbers are rejected. A pile already
 * measured asks for confirmation and then moves to its next series number. Starting a measurement
 * rewrites lastMeasure and the static Const fields the measure screen reads, hides the main title,
 * and opens MeasureView over the menu. The back key pops it again.
 */
package com.alritor.piletester.fragment;

import static com.alritor.piletester.AppHarness.area;
import static com.alritor.piletester.AppHarness.click;
import static com.alritor.piletester.AppHarness.confirm;
import static com.alritor.piletester.AppHarness.dialog;
import static com.alritor.piletester.AppHarness.dialogMessage;
import static com.alritor.piletester.AppHarness.fragment;
import static com.alritor.piletester.AppHarness.idle;
import static com.alritor.piletester.AppHarness.latestToast;
import static com.alritor.piletester.AppHarness.launchLoggedIn;
import static com.alritor.piletester.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.util.Range;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuViewHomeTest {

    @Before
    public void setUp() throws Exception {
        com.alritor.piletester.AppHarness.reset();
    }

    private static File savedArea() throws Exception {
        // The last field sets a standard of ten blows, and the hammer type chosen is the hydraulic
        // one.
        return area("현장1", "구역A", "projectName=현장1", "projectArea=구역A", "supervisor=김감독", "superintendent=이대리",
                "lastMeasure=P1__1,PHC,12,sv,유압 해머,5,1.5,3,10");
    }

    @Test
    public void measureChecksTheFormThenOpensTheMeasureScreenOverTheMenu() throws Exception {
        File area = savedArea();
        MainActivity activity = launchLoggedIn();
        MenuViewHome home = (MenuViewHome) fragment(activity, MenuViewHome.class);
        assertEquals("김감독", ((TextView) activity.findViewById(R.id.tv_view_home_supervisor)).getText().toString());
        // Only the pile number is shown, without its series suffix.
        assertEquals("P1", ((EditText) activity.findViewById(R.id.edt_view_menu_home_pile_num)).getText().toString());
        assertEquals(2, home.sp_hammer.getSelectedItemPosition());

        // A field holding only a space counts as unfilled.
        type(activity, R.id.edt_view_menu_home_pile_type, " ");
        click(activity, R.id.btn_view_menu_home_rebound);
        assertEquals(activity.getString(R.string.toast_menu_fill_item), latestToast());

        type(activity, R.id.edt_view_menu_home_pile_type, "PHC");
        type(activity, R.id.edt_view_menu_home_pile_num, "P*1");
        click(activity, R.id.btn_view_menu_home_rebound);
        // The file-name check reports its message in an input dialog, and the measure screen stays
        // closed.
        assertEquals(Utils.validateFileName("P*1"), dialogMessage(dialog(home, "dlg_input")));
        assertNull(fragment(activity, MeasureView.class));

        // P1 was measured once: going on with it asks first, then takes the next series number.
        Utils.writeToProperty(area.getPath(), "P1__1", "10||2.0||O.K||-||-||0");
        // With a record for P1__1 and NEXT__P1 at 2, the next measurement of P1 becomes P1__2.
        Utils.writeToProperty(area.getPath(), "NEXT__P1", "2");
        type(activity, R.id.edt_view_menu_home_pile_num, "P1");
        click(activity, R.id.btn_view_menu_home_rebound);
        assertNull(fragment(activity, MeasureView.class));
        // Confirming the alert starts the measurement; the assertions before it show nothing
        // opened while the alert was showing.
        confirm(dialog(home, "dlg_alert"), null);

        assertEquals("P1__2,PHC,12,sv,유압 해머,5,1.5,3,10", Utils.readToProperty(area.getPath(), "lastMeasure"));
        assertEquals("P1__2", Const.PILE_NUMBER);
        assertEquals("P1", Const.PILE_NUMBER_DSP);
        assertEquals(2, Const.PILE_NUMBER_SERIESE);
        assertEquals(Const.HAMMER_TYPE_HYD, Const.HAMMER_TYPE);
        // Choosing the hydraulic hammer sets the camera frame rate range to a fixed 240.
        assertEquals(Range.create(240, 240), Const.TARGET_FPS_RANGE);
        assertNotNull(fragment(activity, MeasureView.class));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.layout_main_title).getVisibility());

        // No camera on this host: the measure screen says so and stays usable.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No back-facing camera exist.", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());

        // Volume keys press the control button.
        ToggleButton control = activity.findViewById(R.id.btn_view_main_stop);
        assertFalse(control.isChecked());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(control.isChecked());
        // The volume key checks the toggle, while Const.BUTTON_CONTROL stays false.
        assertFalse(Const.BUTTON_CONTROL);

        activity.onBackPressed();
        idle();
        // Back pops the measure screen and shows the title and home form again.
        assertNull(fragment(activity, MeasureView.class));
        assertTrue(home.isVisible());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_main_title).getVisibility());
    }
}
