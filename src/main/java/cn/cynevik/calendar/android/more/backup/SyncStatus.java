package cn.cynevik.calendar.android.more.backup;

import cn.cynevik.calendar.android.more.backup.model.BackupRecord;

/** Where the backups stand: the last backup made, or none. */
public class SyncStatus {
    private final BackupRecord lastBackup;

    public SyncStatus(BackupRecord lastBackup) {
        this.lastBackup = lastBackup;
    }

    public BackupRecord getLastBackup() {
        return lastBackup;
    }

    /** No backup was made yet, or the last one has expired. */
    public boolean needsBackup() {
        return lastBackup == null || lastBackup.isExpired();
    }
}
