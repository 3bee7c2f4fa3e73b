package cn.cynevik.calendar.android.event;

/**
 * Posted when the setting that shows festivals among the schedules changes; schedule lists reload.
 */
public class ScheduleShowFestivalChangedEvent {
}
