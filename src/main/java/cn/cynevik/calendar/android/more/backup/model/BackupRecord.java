/*
 * Holds a backup's creation time in epoch milliseconds and its file name.
 */
package cn.cynevik.calendar.android.more.backup.model;

public class BackupRecord {

    private long timeMillis;
    private String fileName;
    /**
     * 8 * 3600 * 1000 = 28,800,000 ms, which is eight hours; a record made eight hours ago reports
     * expired.
     */
    private final long expireMillis = 8 * 3600 * 1000;

    public BackupRecord(long timeMillis, String fileName) {
        this.timeMillis = timeMillis;
        this.fileName = fileName;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isExpired() {
        long ms = System.currentTimeMillis();
        return (ms - timeMillis) >= expireMillis;
    }

}
