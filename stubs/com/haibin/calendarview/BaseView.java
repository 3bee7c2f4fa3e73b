// Stand-in for haibin CalendarView (com.haibin:calendarview), which no registry serves. Only the
// members the app calls, and the drawing they hook into.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws rows of seven day cells, handing each cell to the subclass's onDraw* hooks with the paints
 * and sizes below, and selects the tapped day.
 */
abstract class BaseView extends View {
    protected float mItemWidth;
    protected float mItemHeight;
    protected float mTextBaseLine;
    /**
     * Fixed colours and a 14sp text size in this stub; the library takes these from attributes set
     * on the CalendarView in its layout.
     */
    protected final Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected final Paint mOtherMonthTextPaint = textPaint(0xFFBBBBBB);
    protected final Paint mCurDayTextPaint = textPaint(0xFFFF5959);
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mSchemePaint = fillPaint(0xFFFFE0E6);
    protected final Paint mSelectedPaint = fillPaint(0xFF1E82D2);
    CalendarView owner;

    BaseView(Context context) {
        super(context);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected boolean isSelected(Calendar calendar) {
        return owner != null && calendar.equals(owner.getSelectedCalendar());
    }

    /** The days shown, seven to a row. */
    abstract List<Calendar> days();

    abstract void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean selected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.max(1, days().size() / 7);
        int rowHeight = Math.round(52 * getResources().getDisplayMetrics().density);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : rows * rowHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> days = days();
        mItemWidth = getWidth() / 7f;
        mItemHeight = getHeight() / (float) Math.max(1, days.size() / 7);
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            Calendar scheme = owner == null ? null : owner.schemeOf(day);
            Calendar shown = scheme != null ? scheme : day;
            drawCell(canvas, shown, (int) (i % 7 * mItemWidth), (int) (i / 7 * mItemHeight), scheme != null,
                    day.equals(owner == null ? null : owner.getSelectedCalendar()));
        }
    }

    /** The day under a tap at (x, y), or null. */
    Calendar dayAt(float x, float y) {
        List<Calendar> days = days();
        if (mItemWidth <= 0 || mItemHeight <= 0) return null;
        int index = (int) (y / mItemHeight) * 7 + (int) (x / mItemWidth);
        return index >= 0 && index < days.size() ? days.get(index) : null;
    }
}
