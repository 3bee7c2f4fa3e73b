/*
 * Builds the two grid adapters directly from tab lists, with no activity, and checks their item
 * counts and view types around the add entry.
 */
package cn.cynevik.assistant.android.main.tab;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.cynevik.assistant.android.main.tab.manager.adapter.HomeTabMenuAdapter;
import cn.cynevik.assistant.android.main.tab.manager.adapter.MoreMenuAdapter;

/** The home-bar grid offers its add entry only while fewer than five tabs are placed. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabMenuAdapterTest {

    @Test
    public void addEntryFollowsTheFiveTabLimit() {
        HomeTabMenuAdapter adapter = new HomeTabMenuAdapter(Arrays.asList(HomeTabId.CALENDAR, HomeTabId.PLAN));
        // Two tabs give three items. Position 2 is the add cell, view type 2, with no tab behind
        // it, and getHomeTabs returns only the real tabs.
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(null, adapter.getTabAt(2));
        assertEquals(Arrays.asList(HomeTabId.CALENDAR, HomeTabId.PLAN), adapter.getHomeTabs());

        adapter.setHomeTabs(Arrays.asList(HomeTabId.SCHEDULE, HomeTabId.CALENDAR, HomeTabId.REMINDER,
                HomeTabId.SUBSCRIBE, HomeTabId.PLAN));
        // With five tabs the count equals the tab count, and the last position, 4, is an ordinary
        // tab cell of type 0.
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(4));
        assertEquals(HomeTabId.SCHEDULE, adapter.getTabAt(0));
    }

    @Test
    public void moreGridAlwaysEndsWithItsAddEntry() {
        MoreMenuAdapter adapter = new MoreMenuAdapter(Arrays.asList(HomeTabId.CALENDAR, HomeTabId.SCHEDULE,
                HomeTabId.REMINDER, HomeTabId.SUBSCRIBE, HomeTabId.PLAN));
        // The more grid adds its entry even with five tabs, giving 5 + 1 = 6 items, while getTabs
        // leaves the entry out.
        assertEquals(6, adapter.getItemCount());
        assertEquals(Arrays.asList(HomeTabId.CALENDAR, HomeTabId.SCHEDULE, HomeTabId.REMINDER,
                HomeTabId.SUBSCRIBE, HomeTabId.PLAN), adapter.getTabs());
    }
}
