package cn.cynevik.calendar.android.more.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * MORE -> settings and its rows; MORE -> theme: a free theme recolours the open main screen, premium
 * ones stay locked.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppStart app = new AppStart();

    private MainActivity toMore() throws InterruptedException {
        MainActivity main = app.toMain();
        AppStart.tapTab(main, HomeTabId.MORE);
        return main;
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        toMore().findViewById(R.id.rl_settings).performClick();
        Activity settings = app.next();
        int[] rows = {R.id.rl_text_size, R.id.rl_theme, R.id.rl_backup, R.id.rl_restore, R.id.rl_device, R.id.rl_about};
        String[] screens = {"TextSizeManagerActivity", "ThemeSettingActivity", "BackupActivity", "RestoreActivity",
                "LoginDeviceManagerActivity", "AboutActivity"};
        for (int i = 0; i < rows.length; i++) {
            ShadowLooper.idleMainLooper();
            settings.findViewById(rows[i]).performClick();
            Activity screen = app.next();
            assertEquals(screens[i], screen.getClass().getSimpleName());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void freeThemeAppliesAndPremiumOnesShowTheirLock() throws Exception {
        MainActivity main = toMore();
        int color = fabColor(main);
        main.findViewById(R.id.rl_theme).performClick();
        FragmentActivity theme = app.next();
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        int before = settings.getAppTheme();
        TextView save = theme.findViewById(R.id.tv_right);
        assertTrue(save.getText().length() > 0);
        RecyclerView list = theme.findViewById(R.id.recycler_view);
        // Position 9 is the first premium theme (crab, id 6); position 2 is the free red one (id 1).
        assertEquals(View.GONE, item(list, 2).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, item(list, 9).findViewById(R.id.iv_lock).getVisibility());
        item(list, 9).performClick();
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(theme.getSupportFragmentManager().findFragmentByTag("upgrade_dialog"));
        assertEquals(before, settings.getAppTheme());

        item(list, 2).performClick();
        save.performClick();
        assertEquals(1, settings.getAppTheme());
        assertTrue(theme.isFinishing());
        app.returnTo(main);
        assertNotEquals(color, fabColor(app.next()));
    }

    /** The calendar tab's add button, tinted with the theme's colour. */
    private static int fabColor(MainActivity main) {
        return main.findViewById(R.id.add_schedule).getBackgroundTintList().getDefaultColor();
    }

    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
