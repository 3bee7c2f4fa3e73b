package cn.cynevik.calendar.android.event;

/**
 * Posted when the locally stored festivals change; lists that show them reload.
 */
public class LocalFestivalChangeEvent {
}
