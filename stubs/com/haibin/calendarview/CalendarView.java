// Stand-in for haibin CalendarView (com.haibin:calendarview), which no registry serves. Only the
// members the app calls, and the drawing they hook into.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A month calendar: shows one month through the MonthView class named by the layout's
 * {@code month_view} attribute (or the WeekView of {@code week_view}), selects the tapped day,
 * and moves a month on a horizontal swipe. Days found in the scheme map (keyed yyyyMMdd) are drawn
 * with their scheme.
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        /**
         * Never called by this stub, which keeps no date range; the library calls it when a day
         * outside its set range is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    int shownYear;
    int shownMonth;
    private Calendar selected;
    private Map<String, Calendar> schemes = Collections.emptyMap();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private final BaseView dayView;
    private final GestureDetector gestures;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        selected = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        dayView = createDayView(context, attrs);
        dayView.owner = this;
        addView(dayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar day = dayView.dayAt(e.getX() - dayView.getLeft(), e.getY() - dayView.getTop());
                if (day != null) select(day, true);
                return day != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In this stub, a fling that is more horizontal than vertical jumps straight to
                // the next or previous month with no paging animation, unlike the library, which
                // pages months in a ViewPager.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                showMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    private static BaseView createDayView(Context context, AttributeSet attrs) {
        String month = null;
        String week = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) month = attrs.getAttributeValue(i);
            if ("week_view".equals(attrs.getAttributeName(i))) week = attrs.getAttributeValue(i);
        }
        String name = month != null ? month : week;
        if (name == null) return new PlainMonthView(context);
        try {
            return (BaseView) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create the day view " + name, e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        schemes = schemeDate == null ? Collections.emptyMap() : schemeDate;
        dayView.invalidate();
    }

    Calendar schemeOf(Calendar day) {
        return schemes.get(day.key());
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Shows and selects the day (month 1 to 12). */
    public void scrollToCalendar(int year, int month, int day) {
        select(new Calendar(year, month, day), false);
    }

    /** Redraws after the date changed; today is read afresh on each draw. */
    public void updateCurrentDate() {
        dayView.invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            shownYear = day.getYear();
            shownMonth = day.getMonth();
            if (monthListener != null) monthListener.onMonthChange(shownYear, shownMonth);
        }
        dayView.requestLayout();
        dayView.invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(day, isClick);
    }

    /** Moves by delta months and selects today when it falls in that month, else the 1st. */
    private void showMonth(int delta) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        int year = c.get(java.util.Calendar.YEAR);
        int month = c.get(java.util.Calendar.MONTH) + 1;
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);
        c.clear();
        c.set(shownYear, shownMonth - 1 + delta, 1);
        int newYear = c.get(java.util.Calendar.YEAR);
        int newMonth = c.get(java.util.Calendar.MONTH) + 1;
        select(new Calendar(newYear, newMonth, newYear == year && newMonth == month ? day : 1), false);
    }

    /** count weeks of days, starting on the Sunday on or before the given day. */
    static List<Calendar> weeks(int year, int month, int day, int count) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> days = new ArrayList<>(count * 7);
        for (int i = 0; i < count * 7; i++) {
            days.add(new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH)));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The month view used when the layout names none: day numbers, the selected one filled. */
    private static final class PlainMonthView extends MonthView {
        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSchemePaint);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : calendar.getMonth() == owner.shownMonth
                            ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
