package cn.cynevik.calendar.android.event;

/** Posted when the backup reminder dot on the main screen should be cleared. */
public class BackupRedDotClearEvent {
}
