// Stand-in for haibin CalendarView (com.haibin:calendarview), which no registry serves. Only the
// members the app calls, and the drawing they hook into.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/** Draws the shown month of its CalendarView, six weeks from the Sunday on or before the 1st. */
public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Returns whether the day's scheme is drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
            boolean isSelected);

    @Override
    List<Calendar> days() {
        return CalendarView.weeks(owner.shownYear, owner.shownMonth, 1, 6);
    }

    @Override
    void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean selected) {
        if (selected ? onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme : hasScheme) {
            onDrawScheme(canvas, calendar, x, y);
        }
        onDrawText(canvas, calendar, x, y, hasScheme, selected);
    }
}
