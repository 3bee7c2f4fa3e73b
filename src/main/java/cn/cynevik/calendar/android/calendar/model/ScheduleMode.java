package cn.cynevik.calendar.android.calendar.model;

/**
 * How the daily agenda (today's schedules) lays out a day: the full timeline, or the compact
 * timeline the drawer's daily-agenda switch turns on.
 */
public enum ScheduleMode {
    TIMELINE, TIMELINE_COMPACT
}
