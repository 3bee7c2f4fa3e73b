package cn.cynevik.calendar.android.schedule.display;

import com.a.a.a.a.b.b_2;

/**
 * Row contract shared by list items built from schedules, subscription events and calendar
 * records.
 */
public interface ScheduleItem extends b_2 {

    String getDateText();

    String getTimeText();

    String getTitle();

    String getDateKey();

    long getStartTime();

    boolean isFromSubscription();

    int getCalendarColor();

    int getColorIndex();

    boolean isFromCalendar();
}
