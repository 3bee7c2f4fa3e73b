package cn.cynevik.calendar.android.event;

/** Posted when the sidebar guide is dismissed; the main screen removes it. */
public class SidebarGuideCloseEvent {
}
