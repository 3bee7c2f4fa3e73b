/*
 * Appends timestamped lines to notice.log in a log folder under the app directory. Writes happen
 * only while the static enabled flag is true. The single instance, which creates the folder if it
 * is missing, is built on the first write that passes that check.
 */
package cn.cynevik.calendar.android.notice;

import cn.cynevik.calendar.android.core.AppDirs;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.FileUtils;

import java.io.File;

public class NoticeLogger {
    private File logFile;

    private static boolean enabled = false;
    private static NoticeLogger instance;

    private NoticeLogger() {
        String saveDir = AppDirs.getAppDir() + "/log";
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        logFile = new File(saveFile, "notice.log");
    }

    public static void writeLog(String tag, String txt) {
        if (!enabled)
            return;
        if (instance == null) {
            instance = new NoticeLogger();
        }
        String date = DateUtils.formatFullDateTime(DateUtils.currentDate());
        // Each entry looks like "[date] <tag> txt" on its own line. The true argument appends to
        // the file instead of overwriting it.
        FileUtils.writeString(instance.logFile, "[" + date + "]" + " <" + tag + "> " + txt + "\n", true);
    }
}
