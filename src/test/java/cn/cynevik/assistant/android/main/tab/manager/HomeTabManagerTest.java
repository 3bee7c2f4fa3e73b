/*
 * Changes the home tabs through the manager screen's views, then checks both the stored state in
 * AppConfig and the bar MainActivity shows afterwards. Rows are found by their title text, and
 * each click is followed by idling the main looper. The stored state is polled before it is
 * compared, because it is not yet final when the click returns. Leaving the theme screen recreates
 * the main screen only after a change.
 */
package cn.cynevik.assistant.android.main.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.assistant.android.more.ThemeActivity;
import cn.cynevik.assistant.android.widget.TabView;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tab manager, from the theme screen's "custom home tab" row. Nothing in this version starts
 * the theme screen (ThemeActivity, README), so the tests open it as its own intent does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabManagerTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void hiddenAndReorderedTabsShowOnTheMainScreen() throws Exception {
        MainActivity main = app.toMain();
        Activity theme = app.open(new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class));
        Activity manager = openManager(theme);
        ViewGroup home = manager.findViewById(R.id.rv_home_tab_items);
        // Removing these four leaves a single tab in the bar.
        remove(home, "提醒日");
        remove(home, "订阅");
        remove(home, "日历");
        remove(home, "黄历");
        // With fewer than five tabs the last row is the add cell. Its button opens a dialog
        // listing the tabs that can be added.
        tap(home.getChildAt(home.getChildCount() - 1).findViewById(R.id.iv_add_button));
        ViewGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_item_list);
        tap(row(choices, "日历").findViewById(R.id.content_wrapper));
        List<HomeTabId> placed = Arrays.asList(HomeTabId.SCHEDULE, HomeTabId.CALENDAR);
        // Polls up to 100 times at 20 ms, 2 s at most, until the stored order is SCHEDULE then
        // CALENDAR. The row left in place stays first and the re-added tab goes last.
        for (int i = 0; i < 100 && !AppConfig.getHomeTabState().getHomeTabs().equals(placed); i++) Thread.sleep(20);

        manager.onBackPressed();
        theme.onBackPressed();
        // Leaving the theme screen after a change finishes the old main screen and starts a new
        // one. On the new bar, MORE follows the two placed tabs even though it is not in the
        // stored list.
        assertTrue(main.isFinishing());
        MainActivity shown = app.next();
        assertEquals(Arrays.asList(HomeTabId.SCHEDULE, HomeTabId.CALENDAR, HomeTabId.MORE), tabs(shown));
    }

    @Test
    public void theLastTabStaysAndDefaultsComeBack() throws Exception {
        MainActivity main = app.toMain();
        Activity theme = app.open(new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class));
        // Leaving the theme screen without any change keeps the main screen alive.
        theme.onBackPressed();
        assertFalse(main.isFinishing());

        Activity manager = openManager(app.open(new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)));
        ViewGroup home = manager.findViewById(R.id.rv_home_tab_items);
        // Removing all five titles in this order cannot empty the bar: the last title's row
        // remains and a hint is shown.
        for (String title : new String[] {"日历", "日程", "提醒日", "订阅", "黄历"}) remove(home, title);
        assertEquals("黄历", title(home.getChildAt(0)));
        assertTrue(manager.findViewById(R.id.tv_tab_hidden_hint).isShown());

        // The right-hand action asks for confirmation, and its positive button restores the
        // default tabs.
        tap(manager.findViewById(R.id.tv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        assertEquals(5, home.getChildCount()); // five tabs; a full bar has no add cell
        // Waits up to 2 s for five stored tabs. The stored list must then equal the defaults
        // exactly, order included.
        for (int i = 0; i < 100 && AppConfig.getHomeTabState().getHomeTabs().size() < 5; i++) Thread.sleep(20);
        assertEquals(AppConfig.defaultHomeTabState().getHomeTabs(), AppConfig.getHomeTabState().getHomeTabs());
    }

    private Activity openManager(Activity theme) {
        tap(theme.findViewById(R.id.item_custom_home_tab));
        return app.next();
    }

    private static void remove(ViewGroup list, String title) {
        tap(row(list, title).findViewById(R.id.iv_remove));
    }

    /**
     * Searches the rows in order by title. A missing title fails the test with the title in the
     * message, instead of causing a null pointer later.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(title(list.getChildAt(i)))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Rows without a title view, such as the add cell, give null, so row() passes over them.
     */
    private static String title(View row) {
        TextView title = row.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    private static List<HomeTabId> tabs(MainActivity main) {
        TabView bar = main.findViewById(R.id.tabBar);
        List<HomeTabId> tabs = new ArrayList<>();
        // Maps each bar child back to its tab through findTabByView(...).getSecond() and
        // HomeTabId.fromId, giving the tabs in child order.
        for (int i = 0; i < bar.getChildCount(); i++) tabs.add(HomeTabId.fromId(bar.findTabByView(bar.getChildAt(i)).getSecond().getId()));
        return tabs;
    }

    private static void tap(View view) {
        // Idling after the click runs the work the click posted to the main looper before the next
        // lookup.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
