package cn.cynevik.calendar.android.more.active.event;

/**
 * EventBus event MoreFragment posts once the activities entry has been visited (its badge is
 * cleared).
 */
public class ActiveConstants {
}
