/*
 * Drives the calendar host through TabRouter: tab switches change the selected tab and swap the
 * fragment in the drawer slot, while navigateTo starts the week and today agenda screens as new
 * activities. The host, its tab layout, drawer layout and fragment manager are captured once and
 * checked after each step.
 */
package cn.cynevik.calendar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.calendar.android.calendar.activity.TodaySchedulesActivity;
import cn.cynevik.calendar.android.calendar.activity.WeekSchedulesActivity;
import cn.cynevik.calendar.android.calendar.fragment.CalendarDrawerFragment;
import cn.cynevik.calendar.android.event.TabRouter;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleDrawerFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The calendar host screen that the agenda screens' drawers go back to (host type 0): a switch
 * shows its page or opens an agenda screen, and its drawer follows the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarMainActivityTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void switchesShowItsPagesOrOpenTheAgendasAndTheDrawerFollowsThePage() throws Exception {
        // Started as host type 0, then the host is taken with app.next().
        CalendarMainActivity.launch(app.toMain(), 0, true);
        CalendarMainActivity host = app.next();
        TabLayout tabs = host.findViewById(R.id.tab_layout);
        DrawerLayout drawers = host.findViewById(R.id.drawer_layout);
        FragmentManager fragments = host.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.drawer_view) instanceof CalendarDrawerFragment);

        TabRouter.switchTab(1);
        // The switch is checked only after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(fragments.findFragmentById(R.id.drawer_view) instanceof ScheduleDrawerFragment);
        TabRouter.switchTab(3);
        // On tab 3 the drawer is locked closed, so it cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(host.findViewById(R.id.drawer_view)));

        TabRouter.navigateTo(4);
        Activity week = app.next();
        assertEquals(WeekSchedulesActivity.class, week.getClass());
        // The week screen carries the host type it came from; -1 as the default makes a missing
        // extra fail.
        assertEquals(0, week.getIntent().getIntExtra("DRAWER_HOST_TYPE", -1));
        TabRouter.navigateTo(5);
        assertEquals(TodaySchedulesActivity.class, app.next().getClass());
        // Opening agenda screens leaves the host on the tab it showed before.
        assertEquals(3, tabs.getSelectedTabPosition());
    }
}
