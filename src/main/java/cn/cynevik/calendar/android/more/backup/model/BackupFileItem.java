/*
 * Takes a snapshot of a file's name, absolute path, readable size and date, all computed once in
 * the constructor, so later changes to the file do not show.
 */
package cn.cynevik.calendar.android.more.backup.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One backup file as the backup file list shows it (name, size, date) and as the restore screen
 * takes it (path).
 */
public class BackupFileItem {

    private final String fileName;
    private final String filePath;
    private final String size;
    private final String date;

    public BackupFileItem(File file) {
        fileName = file.getName();
        filePath = file.getAbsolutePath();
        long bytes = file.length();
        // The thresholds are 1024 and 1048576: 500 gives "500 B", 1536 gives "1.5 KB", and 3145728
        // gives "3.0 MB". Locale.US keeps the decimal point a dot.
        size = bytes < 1024 ? bytes + " B"
                : bytes < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", bytes / 1024f)
                : String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
        // File.lastModified returns 0 for a missing file, which formats as the epoch in the
        // default time zone.
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }
}
