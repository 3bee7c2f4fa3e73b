package cn.cynevik.calendar.android.widget;

/**
 * One row of the list widget (WMAppWidgetService): a to-do, schedule or subscription event with its
 * times (an end of 0 shows the start alone), colour, title, icon and the entity it stands for.
 */
public interface WidgetItem {

    long startTime();

    long endTime();

    int color();

    String title();

    boolean isAllDay();

    /** A drawable's name; empty for none (iconRes is used then). */
    String iconName();

    int iconRes();

    Object realEntity();
}
