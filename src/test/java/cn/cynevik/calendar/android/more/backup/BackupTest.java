package cn.cynevik.calendar.android.more.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.assistant.android.main.MainActivity;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.assistant.android.main.tab.HomeTabId;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.UserItems;
import cn.cynevik.calendar.android.calendar.service.CalendarWorkerHelper;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.schedule.model.Schedule;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings -> back up; the items are deleted; settings -> restore from the file list brings them back,
 * and the main screen, rebuilt, shows them on its calendar tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Rule
    public final AppStart app = new AppStart();

    private MainActivity main;
    private List<Schedule> schedules;
    private List<Plan> todos;
    private long before;

    private Activity toSettingsWithItems() throws InterruptedException {
        main = app.toMain();
        // before is counted before the four items are added, so the count must be before after the
        // delete and before + 4 after the restore.
        before = itemCount();
        schedules = UserItems.schedules(System.currentTimeMillis() / 1000 + 3600, "Dentist", "Gym");
        todos = UserItems.todos("Buy milk", "Call mum");
        AppStart.tapTab(main, HomeTabId.MORE);
        main.findViewById(R.id.rl_settings).performClick();
        // next returns the settings screen the tap just started.
        return app.next();
    }

    private void deleteRestoreAndCount(Activity settings) throws InterruptedException {
        UserItems.delete(schedules, todos);
        assertEquals(before, itemCount());
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.rl_restore).performClick();
        Activity restore = app.next();
        restore.findViewById(R.id.btn_bak_choose).performClick();
        Activity files = app.next();
        RecyclerView list = files.findViewById(R.id.recycler_view);
        // The file list fills on its own, so this polls up to 100 times, 20 ms apart (about 2 s),
        // until a row appears.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        restore.findViewById(R.id.btn_bak_restore).performClick();
        // The restore runs only once the confirm dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(restore.getString(R.string.backup_restore_finish), ShadowToast.getTextOfLatestToast());
        // Two schedules plus two to-dos make the 4 items brought back.
        assertEquals(before + 4, itemCount());
    }

    private long itemCount() {
        DaoSession session = WMApplication.getInstance().getDaoSession();
        // Schedules and plans are counted together, matching the four items the tests add.
        return session.getScheduleEntityDao().count() + session.getPlanEntityDao().count();
    }

    /**
     * Config gives this test alone a 411 × 891 dp screen.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void backupThenRestoreBringsBackDeletedItems() throws Exception {
        Activity settings = toSettingsWithItems();
        settings.findViewById(R.id.rl_backup).performClick();
        Activity backup = app.next();
        backup.findViewById(R.id.btn_backup).performClick();
        assertEquals(backup.getString(R.string.backup_finish), ShadowToast.getTextOfLatestToast());
        deleteRestoreAndCount(settings);
        // After the restore a new main screen is started, and next returns it.
        MainActivity restarted = app.next();
        // Waits until some text in the list pager reads Dentist, one of the restored schedules.
        AppStart.waitFor(() -> AppStart.views(restarted.findViewById(R.id.list_pager), TextView.class).stream()
                .anyMatch(text -> text.getText().toString().equals("Dentist")));
    }

    @Test
    public void autoBackupWhenTheUserLeavesTheAppRestoresTheSame() throws Exception {
        Activity settings = toSettingsWithItems();
        // Write permission is granted, since the auto-backup writes a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As half an hour later: no auto-backup check in the last 30 minutes.
        ReflectionHelpers.setStaticField(CalendarWorkerHelper.class, "lastBackupTime", 0L);
        // The manager is used only to read the auto-backup files that appear.
        BackupManager manager = new BackupManager(settings);
        app.returnTo(main);
        // the file is made while the backup holds its lock: whole once the lock is released
        AppStart.waitFor(() -> manager.getAutoBackupFiles() != null
                && !ReflectionHelpers.<AtomicBoolean>getStaticField(BackupManager.class, "busy").get());
        // The restore check then follows the same path as in the tapped-backup test.
        deleteRestoreAndCount(settings);
    }
}
