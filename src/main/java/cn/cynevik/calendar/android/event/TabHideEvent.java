package cn.cynevik.calendar.android.event;

/** Posted when the home tab bar should hide. */
public class TabHideEvent {
}
