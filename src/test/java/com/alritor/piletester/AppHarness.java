/*
 * Test-only helpers around Robolectric. reset points the storage root at a fresh temporary folder
 * and restores the app-wide Const state. launch and launchLoggedIn start MainActivity, and the
 * other helpers press views, find fragments, dialogs and toasts, and advance the main looper.
 * holdBackground and runBackground control when AsyncTask work runs, and blows and area build
 * synthetic measurement data and work-area folders.
 */
package com.alritor.piletester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.CustomDialogFragment;
import com.alritor.piletester.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Starts the app as its host does and reads what it shows; every test starts on empty storage.
 */
public final class AppHarness {
    public static final String PASSWORD = "1234";
    /**
     * AsyncTask work captured after holdBackground, kept in the order it was submitted.
     */
    private static final ArrayDeque<Runnable> background = new ArrayDeque<>();

    private AppHarness() {
    }

    /** Empty storage and fresh app-wide state; each test starts with this. */
    public static void reset() throws IOException {
        // A new temporary folder on each call, so no file from an earlier test is seen.
        Const.DIR_PILETESTER = Files.createTempDirectory("piletester").toString();
        Const.DIR_PROJECT_NAME = null;
        Const.DIR_PROJECT_NAME_PATH = "";
        Const.DIR_PROJECT_AREA = null;
        Const.DIR_PROJECT_AREA_PATH = null;
        Const.SUPERVISOR = "";
        Const.PILE_NUMBER = "";
        Const.PILE_NUMBER_DSP = "";
        Const.PILE_NUMBER_SERIESE = 0;
        // Const fields are static and outlive a test, so every field the app changes is set back
        // here.
        Const.HAMMER_TYPE = Const.HAMMER_TYPE_DROP;
        Const.BUTTON_CONTROL = true;
        Const.IS_REPORT = false;
        Const.DATA_TYPE = Const.DATA_TYPE_SV;
        Const.CURRENT_LOC = null;
    }

    /** Grants what the app asks for, then starts MainActivity. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the app with the password already set and logs in to the menu. */
    public static MainActivity launchLoggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString("pref_login_pwd", Utils.EncryptParams(PASSWORD)).commit();
        MainActivity activity = launch();
        // Relies on the login screen being the first one shown after launch.
        type(activity, R.id.edt_view_login_pwd, PASSWORD);
        click(activity, R.id.ibtn_view_login_check);
        return activity;
    }

    /** AsyncTask work waits from now on until runBackground(), so that it runs after layout as on a device. */
    public static void holdBackground() {
        background.clear();
        // Every task given to the AsyncTask executor is queued instead of run; clear drops
        // anything left from an earlier hold.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the held work, and what it hands back to the main thread; returns how many tasks ran. */
    public static int runBackground() {
        int count = 0;
        for (; !background.isEmpty(); count++) {
            // Work that a task posts to the main thread runs in idle before the next task starts;
            // tasks queued meanwhile are run and counted too.
            background.poll().run();
            idle();
        }
        return count;
    }

    /** Runs what is due, and lets a frame pass so that views are laid out as on a device. */
    public static void idle() {
        // Advances the paused main looper by 100 ms, running every message due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static Fragment fragment(MainActivity activity, Class<?> type) {
        // Searches the activity's fragments and one level of their children, and returns the first
        // of the given type, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return child;
        }
        return null;
    }

    public static CustomDialogFragment dialog(Fragment owner, String tag) {
        // Looks up the tag in the manager the owner belongs to, not in its child manager.
        return (CustomDialogFragment) owner.getFragmentManager().findFragmentByTag(tag);
    }

    public static String dialogMessage(CustomDialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.tv_view_dialog_message)).getText().toString();
    }

    /** Types the input (when given) into the dialog and presses its OK button. */
    public static void confirm(CustomDialogFragment dialog, String input) {
        // A null input leaves the field as it is, for dialogs that have no text field.
        if (input != null) ((EditText) dialog.getDialog().findViewById(R.id.edt_view_dialog_create)).setText(input);
        dialog.getDialog().findViewById(R.id.btn_view_dialog_ok).performClick();
        idle();
    }

    /** The text of the latest toast, plain or with the app's own view. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        // Toasts built with the app's layout show their text in tv_view_toast; others fall back to
        // the plain toast text.
        if (view != null && view.findViewById(R.id.tv_view_toast) != null) {
            return ((TextView) view.findViewById(R.id.tv_view_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A displacement series (mm, one value a frame at 30 fps) of blows that each drive the pile
     * set mm deeper: a jump of 15 mm, a rebound to 5 mm, then rest at the new depth.
     */
    public static ArrayList<Float> blows(int count, float set) {
        ArrayList<Float> series = new ArrayList<>();
        float depth = 0;
        // The series starts with 60 frames at rest, 2 s at 30 fps.
        for (int i = 0; i < 60; i++) series.add(depth);
        for (int blow = 0; blow < count; blow++) {
            // Each blow adds 62 values: blows(1, 2) gives 60 zeros, then 15 and 5, then 60 values
            // of 2.0, 122 in all.
            series.add(depth + 15);
            series.add(depth + 5);
            depth += set;
            for (int i = 0; i < 60; i++) series.add(depth);
        }
        return series;
    }

    /** A work area as the settings screen saves it, with the given manager.properties lines. */
    public static File area(String project, String area, String... properties) throws IOException {
        File dir = new File(Const.DIR_PILETESTER + "/" + project + "/" + area);
        // mkdirs also makes the project folder; an existing manager.properties is overwritten.
        dir.mkdirs();
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(dir, "manager.properties")), StandardCharsets.UTF_8)) {
            // One line per argument, each ended with a newline, written in UTF-8.
            for (String line : properties) out.write(line + "\n");
        }
        return dir;
    }
}
