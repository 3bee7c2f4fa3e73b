package cn.cynevik.calendar.android.event;

/** Posted when the home card list or its shortcuts were changed and saved in the settings. */
public class HomeCardChangedEvent {
}
