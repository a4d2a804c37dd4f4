/*
 * Covers the login screen's two paths, chosen by whether a password hash is already in shared
 * preferences. On a first start the number typed is confirmed in an input dialog and only stored
 * when both entries match, after which the menu replaces the login. On a later start the typed
 * number is checked against the stored hash with no dialog. Recreating the activity must not stack
 * a second LoginView, and a long press on the version shows a toast.
 */
package com.alritor.piletester.fragment;

import static com.alritor.piletester.AppHarness.click;
import static com.alritor.piletester.AppHarness.confirm;
import static com.alritor.piletester.AppHarness.dialog;
import static com.alritor.piletester.AppHarness.fragment;
import static com.alritor.piletester.AppHarness.latestToast;
import static com.alritor.piletester.AppHarness.launch;
import static com.alritor.piletester.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    @Before
    public void setUp() throws Exception {
        com.alritor.piletester.AppHarness.reset();
    }

    /**
     * Returns null when no password has been stored yet, which the first-start test uses to prove
     * that nothing was saved.
     */
    private static String storedPassword() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFERENCE, Context.MODE_PRIVATE)
                .getString("pref_login_pwd", null);
    }

    @Test
    public void firstStartStoresTheConfirmedNumberAndOpensTheMenu() throws Exception {
        MainActivity activity = launch();
        TextView guide = activity.findViewById(R.id.tv_view_login_pwd_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(activity.getString(R.string.login_pwd_init), guide.getText().toString());

        type(activity, R.id.edt_view_login_pwd, "5678");
        click(activity, R.id.ibtn_view_login_check);
        // The confirmation entry differs from the typed one, so the number is rejected and the
        // login screen stays.
        confirm(dialog(fragment(activity, LoginView.class), "dlg_input"), "0000");
        assertEquals("Passwords do not match.", latestToast());
        assertNull(storedPassword());
        assertNull(fragment(activity, MenuView.class));

        click(activity, R.id.ibtn_view_login_check);
        confirm(dialog(fragment(activity, LoginView.class), "dlg_input"), "5678");
        assertEquals(activity.getString(R.string.toast_login_pwd_set), latestToast());
        // Only the number's SHA-256 is kept.
        assertEquals(Utils.EncryptParams("5678"), storedPassword());
        assertNotNull(fragment(activity, MenuView.class));
        assertNull(fragment(activity, LoginView.class));
    }

    @Test
    public void laterStartOpensTheMenuOnlyWithTheStoredNumber() throws Exception {
        // Storing the hash up front makes this a later start: the guide is hidden and no
        // confirmation dialog appears.
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString("pref_login_pwd", Utils.EncryptParams("5678")).commit();
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_view_login_pwd_guide).getVisibility());

        click(activity, R.id.ibtn_view_login_check);
        // An empty field is rejected with its own toast before any comparison.
        assertEquals(activity.getString(R.string.toast_login_pwd_enter), latestToast());

        type(activity, R.id.edt_view_login_pwd, "1111");
        click(activity, R.id.ibtn_view_login_check);
        assertEquals(activity.getString(R.string.toast_login_pwd_incorrect), latestToast());
        assertNull(fragment(activity, MenuView.class));

        type(activity, R.id.edt_view_login_pwd, "5678");
        click(activity, R.id.ibtn_view_login_check);
        assertNotNull(fragment(activity, MenuView.class));
    }

    @Test
    public void recreatedLoginScreenHoldsOneLoginThatOpensTheMenu() throws Exception {
        // The first launch only sets up app state; the activity under test is built separately and
        // then recreated.
        launch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        com.alritor.piletester.AppHarness.idle();
        MainActivity activity = controller.get();
        // Restored fragments and ones added again in onCreate would show as two LoginView
        // instances, so exactly one is required.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoginView).count());

        type(activity, R.id.edt_view_login_pwd, "5678");
        click(activity, R.id.ibtn_view_login_check);
        confirm(dialog(fragment(activity, LoginView.class), "dlg_input"), "5678");
        assertNotNull(fragment(activity, MenuView.class));
        assertNull(fragment(activity, LoginView.class));
    }

    @Test
    public void longPressOnTheVersionShowsItsToast() throws Exception {
        MainActivity activity = launch();
        TextView version = activity.findViewById(R.id.tv_view_login_app_ver);
        assertEquals("1.0", version.getText().toString());
        version.performLongClick();
        assertEquals(activity.getString(R.string.toast_project_version), latestToast());
    }
}
