// Stand-in for haibin CalendarView (com.haibin:calendarview), which no registry serves. Only the
// members the app calls, and the drawing they hook into.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/** Draws the week, Sunday first, that holds its CalendarView's selected day. */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** Returns whether the day's scheme is drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    List<Calendar> days() {
        Calendar selected = owner.getSelectedCalendar();
        return CalendarView.weeks(selected.getYear(), selected.getMonth(), selected.getDay(), 1);
    }

    @Override
    void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean selected) {
        if (selected ? onDrawSelected(canvas, calendar, x, hasScheme) && hasScheme : hasScheme) {
            onDrawScheme(canvas, calendar, x);
        }
        onDrawText(canvas, calendar, x, hasScheme, selected);
    }
}
