/*
 * Makes a backup as the logged-in user, then checks the folder the file lands in and the text its
 * header starts with. It then restores a cut-short file, which must throw, and after that the real
 * file, which must go through.
 */
package cn.cynevik.calendar.android.more.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.cynevik.assistant.android.main.AppStart;
import cn.cynevik.calendar.android.util.FileUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void headerHoldsTheUserIdInItsLengthAndAFailedRestoreReleasesTheLock() throws Exception {
        app.toMain();
        BackupManager manager = new BackupManager(RuntimeEnvironment.getApplication());
        manager.backup(false);
        File file = manager.getBackupFiles().get(0);
        assertTrue(file.getParent().endsWith("/10001"));
        // The first 32 bytes read as the header text, with the user id 10001 in it.
        assertEquals("!#cynevik_cal_bak/a/10001/000000", new String(FileUtils.readBytes(file, 0, 32)));

        File cut = new File(file.getParent(), "wmcal_cut.bak");
        FileUtils.writeString(cut, "!#cynevik_cal_bak/a_cut_short_before_its_uid", false);
        try {
            manager.restore(cut);
            fail();
        } catch (RuntimeException expected) {
            // the header has no uid field
        }
        // This restore can only go through if the failed one released its lock.
        manager.restore(file);
    }
}
