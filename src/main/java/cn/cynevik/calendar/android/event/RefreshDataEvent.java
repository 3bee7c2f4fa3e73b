package cn.cynevik.calendar.android.event;

/** Posted when the app's data was reloaded; the main screen refreshes its widgets. */
public class RefreshDataEvent {
}
