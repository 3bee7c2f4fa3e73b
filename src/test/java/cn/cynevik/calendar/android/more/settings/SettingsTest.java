/*
 * Drives the MORE tab under Robolectric from the main screen the AppStart rule opens. It checks
 * that each settings row starts its own screen, that the theme screen locks a premium theme and
 * applies a free one, and that the biggest text size enlarges the calendar tab's day numbers. The
 * main activity is kept from before each change and measured again afterwards, so the tests show
 * the new setting reaching a screen that was already open. Screens started by a click are picked
 * up one at a time with app.next().
 */
package cn.cynevik.calendar.android.more.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;

import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.view.CalendarView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * MORE -> settings and its rows; MORE -> theme: a free theme recolours the open main screen, premium
 * ones stay locked; settings -> text size enlarges the open calendar tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One rule instance per test. toMain, next and returnTo all go through it, so every step of a
     * test works on the same chain of opened screens.
     */
    @Rule
    public final AppStart app = new AppStart();

    /**
     * Returns the main activity itself, now showing the MORE tab, so callers click its rows
     * directly.
     */
    private MainActivity toMore() throws InterruptedException {
        MainActivity main = app.toMain();
        AppStart.tapTab(main, HomeTabId.MORE);
        return main;
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        toMore().findViewById(R.id.rl_settings).performClick();
        Activity settings = app.next();
        // rows and screens are parallel arrays. The row at index i must start the screen named at
        // index i, so adding a row means adding to both arrays in the same place.
        int[] rows = {R.id.rl_text_size, R.id.rl_theme, R.id.rl_backup, R.id.rl_restore, R.id.rl_device, R.id.rl_about};
        String[] screens = {"TextSizeManagerActivity", "ThemeSettingActivity", "BackupActivity", "RestoreActivity",
                "LoginDeviceManagerActivity", "AboutActivity"};
        for (int i = 0; i < rows.length; i++) {
            // Each pass clicks on the settings activity, not on the screen opened last. Idling
            // first runs the work the previous click posted before the next row is clicked.
            ShadowLooper.idleMainLooper();
            settings.findViewById(rows[i]).performClick();
            Activity screen = app.next();
            // Compared by simple class name, so none of the six screen classes has to be imported.
            assertEquals(screens[i], screen.getClass().getSimpleName());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void freeThemeAppliesAndPremiumOnesShowTheirLock() throws Exception {
        MainActivity main = toMore();
        // The add button's tint is read before any theme change. It is the reference the last
        // assertion must differ from.
        int color = fabColor(main);
        main.findViewById(R.id.rl_theme).performClick();
        FragmentActivity theme = app.next();
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        // The stored theme before any pick, used to show that choosing a premium theme does not
        // persist.
        int before = settings.getAppTheme();
        TextView save = theme.findViewById(R.id.tv_right);
        assertTrue(save.getText().length() > 0);
        RecyclerView list = theme.findViewById(R.id.recycler_view);
        // Position 9 is the first premium theme (crab, id 6); position 2 is the free red one (id 1).
        assertEquals(View.GONE, item(list, 2).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, item(list, 9).findViewById(R.id.iv_lock).getVisibility());
        // Picking the locked crab theme and saving must not apply it: the stored theme is checked
        // against before once the upgrade dialog appears.
        item(list, 9).performClick();
        save.performClick();
        // Fragment transactions commit through the main looper, so the upgrade dialog can be found
        // by tag only after idling.
        ShadowLooper.idleMainLooper();
        assertNotNull(theme.getSupportFragmentManager().findFragmentByTag("upgrade_dialog"));
        assertEquals(before, settings.getAppTheme());

        item(list, 2).performClick();
        save.performClick();
        // The free red theme at position 2 saves as theme 1 and closes the theme screen.
        assertEquals(1, settings.getAppTheme());
        assertTrue(theme.isFinishing());
        app.returnTo(main);
        // After returning to the kept main activity, the add button's tint must no longer equal
        // the colour read at the start.
        assertNotEquals(color, fabColor(app.next()));
    }

    @Test
    public void biggestTextSizeEnlargesTheOpenCalendarTabsDayNumbers() throws Exception {
        MainActivity main = app.toMain();
        // Measured on the calendar tab, before the MORE tab is opened.
        float before = dayNumberSize(main);
        AppStart.tapTab(main, HomeTabId.MORE);
        main.findViewById(R.id.rl_settings).performClick();
        app.next().findViewById(R.id.rl_text_size).performClick();
        Activity size = app.next();
        TextView biggest = size.findViewById(R.id.rb_biggest);
        // The label is checked first so the click is known to land on the biggest option.
        assertEquals("特大", biggest.getText().toString());
        biggest.performClick();
        // The back key ends in the screen's finish(), which Robolectric's back press passes by.
        size.finish();
        // The size of the 15th, measured again on the activity app.next() yields once the
        // text-size screen is finished, must be larger than before.
        assertTrue(dayNumberSize(app.next()) > before);
    }

    /** The calendar tab's add button, tinted with the theme's colour. */
    private static int fabColor(MainActivity main) {
        // Needs the add button to carry a background tint list; without one the call chain throws
        // NullPointerException.
        return main.findViewById(R.id.add_schedule).getBackgroundTintList().getDefaultColor();
    }

    /** The text size the calendar tab's month draws the 15th in. */
    private static float dayNumberSize(MainActivity main) {
        CalendarViewPager pager = main.findViewById(R.id.calendar_viewpager);
        CalendarView month = ((CalendarPagerAdapter) pager.getAdapter()).getCalendarView(pager.getCurrentItem());
        List<Float> sizes = new ArrayList<>();
        // The month is drawn onto a canvas backed by a bitmap of the view's own size, so the view
        // must already have a non-zero width and height. The overridden drawText records the
        // paint's size for the text "15" and renders nothing.
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("15")) sizes.add(paint.getTextSize());
            }
        });
        // Throws if "15" was never drawn. When it is drawn more than once, only the first size
        // counts.
        return sizes.get(0);
    }

    /**
     * Scrolls the list, then idles so the row is bound. findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, and this then throws NullPointerException.
     */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
