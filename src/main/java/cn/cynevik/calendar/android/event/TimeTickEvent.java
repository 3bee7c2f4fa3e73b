package cn.cynevik.calendar.android.event;

/** The minute tick: screens that show countdowns or the current time repaint on it. */
public class TimeTickEvent {
}
