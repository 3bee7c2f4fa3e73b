package cn.cynevik.calendar.android.event;

/** Posted after a backup was restored; the main screen restarts itself. */
public class RestoreBakEvent {
}
