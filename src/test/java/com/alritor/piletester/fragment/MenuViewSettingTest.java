/*
 * Drives the settings tab end to end in Robolectric. A project and an area are added through the
 * dlg_add dialog and the form is saved. The test then checks the result.csv and the property store
 * written in the area folder. It leaves the tab and reopens it to see the form reloaded, and
 * finally deletes the area through dlg_del. The AppHarness helpers act on the launched activity
 * and read its latest toast. reset runs before each test, and the check that the base folder is
 * empty after a refused name relies on that.
 */
package com.alritor.piletester.fragment;

import static com.alritor.piletester.AppHarness.click;
import static com.alritor.piletester.AppHarness.confirm;
import static com.alritor.piletester.AppHarness.dialog;
import static com.alritor.piletester.AppHarness.fragment;
import static com.alritor.piletester.AppHarness.idle;
import static com.alritor.piletester.AppHarness.latestToast;
import static com.alritor.piletester.AppHarness.launchLoggedIn;
import static com.alritor.piletester.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuViewSettingTest {

    @Before
    public void setUp() throws Exception {
        com.alritor.piletester.AppHarness.reset();
    }

    /**
     * Types a value into every field of the form; until they are all set, saving is refused with
     * the fill-item toast. The pile number P1 is saved as the series key P1__1 in lastMeasure.
     */
    private static void fill(MainActivity activity) {
        type(activity, R.id.edt_view_dev_supervisor, "김감독");
        type(activity, R.id.edt_view_dev_superintendent, "이대리");
        type(activity, R.id.edt_view_menu_dev_email, "site@mail.example");
        type(activity, R.id.edt_view_menu_dev_pile_num, "P1");
        type(activity, R.id.edt_view_menu_dev_pile_type, "PHC");
        type(activity, R.id.edt_view_menu_dev_pile_length, "12");
        type(activity, R.id.edt_view_menu_dev_hammer_weigh, "5");
        type(activity, R.id.edt_view_menu_dev_drop_height, "1.5");
        type(activity, R.id.edt_view_menu_dev_stand_avg_set, "3");
        type(activity, R.id.edt_view_menu_dev_stand_blow_count, "10");
    }

    @Test
    public void addSaveReopenAndRemoveAWorkArea() throws Exception {
        MainActivity activity = launchLoggedIn();
        ((BottomNavigationView) activity.findViewById(R.id.layout_view_menu_navigation)).setSelectedItemId(R.id.nav_item_config);
        idle();
        MenuViewSetting setting = (MenuViewSetting) fragment(activity, MenuViewSetting.class);

        click(activity, R.id.btn_view_menu_dev_add_project_name);
        // A name with a slash is refused with the invalid-name toast, and no folder is created
        // under the base folder.
        confirm(dialog(setting, "dlg_add"), "a/b");
        assertEquals(activity.getString(R.string.toast_menu_setting_pr_name_invalid), latestToast());
        assertTrue(new File(Const.DIR_PILETESTER).list().length == 0);
        click(activity, R.id.btn_view_menu_dev_add_project_name);
        confirm(dialog(setting, "dlg_add"), "현장1");
        click(activity, R.id.btn_view_menu_dev_add_project_area);
        confirm(dialog(setting, "dlg_add"), "구역A");

        // Saving before the form is filled only shows the fill-item toast.
        click(activity, R.id.btn_view_dev_save);
        assertEquals(activity.getString(R.string.toast_menu_fill_item), latestToast());
        fill(activity);
        click(activity, R.id.btn_view_dev_save);
        assertEquals(activity.getString(R.string.toast_menu_setting_save), latestToast());

        File area = new File(Const.DIR_PILETESTER + "/현장1/구역A");
        // The report is read as MS949, the encoding its Korean names are expected in. Its first
        // two rows pair the project and the area with the two inspectors, and its fourth row
        // starts the table header.
        List<String> csv = Files.readAllLines(new File(area, "result.csv").toPath(), Charset.forName("MS949"));
        assertEquals("Project name,현장1, ,Supervisor,김감독", csv.get(0));
        assertEquals("Project Area,구역A, ,Superintendent,이대리", csv.get(1));
        assertTrue(csv.get(3).startsWith("N.O,Pile Number,"));
        assertEquals("현장1", Utils.readToProperty(area.getPath(), "projectName"));
        assertEquals("구역A", Utils.readToProperty(area.getPath(), "projectArea"));
        assertEquals("김감독", Utils.readToProperty(area.getPath(), "supervisor"));
        assertEquals("site@mail.example", Utils.readToProperty(area.getPath(), "email"));
        // Between pile length and hammer weight sit two values the test never types; they come
        // from the form as it stands.
        assertEquals("P1__1,PHC,12,sv,드롭 해머,5,1.5,3,10", Utils.readToProperty(area.getPath(), "lastMeasure"));

        // Leaving and coming back clears the form, then reloads the saved area into it.
        ((BottomNavigationView) activity.findViewById(R.id.layout_view_menu_navigation)).setSelectedItemId(R.id.nav_item_home);
        idle();
        ((BottomNavigationView) activity.findViewById(R.id.layout_view_menu_navigation)).setSelectedItemId(R.id.nav_item_config);
        idle();
        assertEquals("P1", ((EditText) activity.findViewById(R.id.edt_view_menu_dev_pile_num)).getText().toString());
        assertEquals("이대리", ((EditText) activity.findViewById(R.id.edt_view_dev_superintendent)).getText().toString());

        click(activity, R.id.btn_view_dev_remove);
        // The delete dialog takes no text, so null is passed. Afterwards the area folder and its
        // project folder, which held only this area, must both be gone.
        confirm(dialog(setting, "dlg_del"), null);
        assertFalse(area.exists());
        assertFalse(area.getParentFile().exists());
        assertEquals(activity.getString(R.string.toast_menu_setting_remove), latestToast());
    }
}
