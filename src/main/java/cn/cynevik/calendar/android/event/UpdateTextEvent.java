package cn.cynevik.calendar.android.event;

/** The calendar's text size changed; carries no data, the calendar screens lay out again. */
public class UpdateTextEvent {
}
