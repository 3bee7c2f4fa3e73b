/*
 * Declares what a schedule list row exposes for display, start-time ordering and date-key
 * grouping, whatever its source.
 */
package cn.cynevik.calendar.android.schedule.display;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface ScheduleItem extends MultiItemEntity {

    String getDateText();

    String getTimeText();

    String getTitle();

    String getDateKey();

    long getStartTime();

    boolean isFromSubscription();

    int getCalendarIconRes();

    int getColor();

    boolean isFromCalendar();
}
