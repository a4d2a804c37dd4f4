/*
 * Robolectric tests of MenuView's bottom navigation. Selecting a tab shows its fragment and hides
 * the others, and back returns through the tabs in the order visited before finishing the activity
 * from home. The second test detaches and reattaches the menu fragments to rebuild their views. It
 * checks that no child fragment is added twice and that navigation and back still work.
 */
package com.alritor.piletester.fragment;

import static com.alritor.piletester.AppHarness.fragment;
import static com.alritor.piletester.AppHarness.idle;
import static com.alritor.piletester.AppHarness.launchLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

    @Before
    public void setUp() throws Exception {
        com.alritor.piletester.AppHarness.reset();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackWalksTheirStack() throws Exception {
        MainActivity activity = launchLoggedIn();
        BottomNavigationView navigation = activity.findViewById(R.id.layout_view_menu_navigation);
        // Tab fragments exist from launch; the unselected ones are hidden rather than removed.
        assertTrue(fragment(activity, MenuViewHome.class).isVisible());
        assertTrue(fragment(activity, MenuViewData.class).isHidden());

        navigation.setSelectedItemId(R.id.nav_item_history);
        idle();
        // The checked tab reads in the title bar's blue on the white menu.
        TextView label = navigation.findViewById(R.id.nav_item_history).findViewById(R.id.largeLabel);
        assertEquals(activity.getResources().getColor(R.color.highlight_blue), label.getCurrentTextColor());
        navigation.setSelectedItemId(R.id.nav_item_config);
        idle();
        assertTrue(fragment(activity, MenuViewSetting.class).isVisible());
        assertTrue(fragment(activity, MenuViewHome.class).isHidden());

        // The visits were Home, then History (shown by MenuViewData), then Config. Each back press
        // steps one tab back, and the press from Home finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity, MenuViewData.class).isVisible());
        assertTrue(fragment(activity, MenuViewSetting.class).isHidden());

        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity, MenuViewHome.class).isVisible());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menusInflatedAgainKeepTheirTabsAndNavigation() throws Exception {
        MainActivity activity = launchLoggedIn();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment menu = fragment(activity, MenuView.class), data = fragment(activity, MenuViewData.class);
        // Detach destroys a fragment's view and attach builds it again. commitNow runs each step
        // at once, data before menu.
        for (Fragment f : new Fragment[]{data, menu}) {
            manager.beginTransaction().detach(f).commitNow();
            manager.beginTransaction().attach(f).commitNow();
        }
        idle();
        // Rebuilding the views must leave exactly one DataViewProject in the activity's fragment
        // manager.
        assertEquals(1, manager.getFragments().stream().filter(f -> f instanceof DataViewProject).count());

        ((BottomNavigationView) menu.getView().findViewById(R.id.layout_view_menu_navigation)).setSelectedItemId(R.id.nav_item_history);
        idle();
        assertFalse(data.isHidden());
        activity.onBackPressed();
        idle();
        assertTrue(data.isHidden());
        assertFalse(fragment(activity, MenuViewHome.class).isHidden());
    }
}
