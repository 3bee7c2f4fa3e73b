/*
 * Draws one week as seven equal cells and turns taps into a choice of day. setWeek supplies the
 * WeekRow whose days onDraw and touch handling read, so it must be called before either runs;
 * onSizeChanged sets the cell width used for drawing. A tap moves the today flag to the tapped
 * day, which drawDay paints as a filled circle, while setSelectedDay sets the selected flag, which
 * drawDay paints as a ring. One shared TextPaint carries colour, size and style from step to step,
 * so each drawing step sets what it needs first.
 */
package com.wm.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wm.calendar.R;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.DateMark;
import com.wm.calendar.model.WeekRow;

public class WeekView extends View {

    private Rect bounds = new Rect();
    private Rect cellRect;

    private TextPaint textPaint;
    private int touchSlop;
    private int downY;
    private int downX;
    /**
     * Created for the first tag drawn and reused for every tag after that.
     */
    private RectF tagBounds;
    private int cellWidth;
    private CalendarInfo selectedDay;

    /**
     * Filled by drawWeek with each drawn day's cell rectangle, keyed by the day; redrawing the
     * same day replaces its entry.
     */
    private ArrayMap<CalendarInfo, Rect> dayRects = new ArrayMap<>();

    private WeekRow week;
    private int selectedIndex;
    private OnWeekSelectedListener listener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WeekView);
        // Ring and schedule-dot colour, 0 when the attribute is absent; the dot then falls back to
        // a resource colour, but the ring is drawn with 0, which is fully transparent.
        currentColor = ta.getColor(R.styleable.WeekView_current_color, 0);
        ta.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Movement shorter than this many pixels between down and up counts as a tap.
        touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * Stores the row, takes its today-flagged day as selectedDay, and requests layout and a
     * redraw.
     */
    public void setWeek(WeekRow week) {
        this.week = week;
        updateSelectedDay();
        requestLayout();
        invalidate();
    }

    /**
     * With several today-flagged days the last one wins; with none, selectedDay keeps its earlier
     * value.
     */
    private void updateSelectedDay() {
        for (int i = 0; i < week.days.length; i++) {
            if (week.days[i].isToday()) {
                selectedDay = week.days[i];
            }
        }
    }

    public WeekRow getWeek() {
        return week;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 1080-pixel view gives 154-pixel cells, leaving 2 pixels at the right
        // outside every cell.
        cellWidth = w / 7;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on down makes this view receive the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                downY = (int) (event.getY() + 0.5f);
                downX = (int) (event.getX() + 0.5f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the gesture the same way, rounding like the down point; only
                // movement under touchSlop on both axes is handled as a tap.
                float moveX = event.getX() + 0.5f - downX;
                float moveY = event.getY() + 0.5f - downY;
                //当前是点击事件
                if (Math.abs(moveX) < touchSlop && Math.abs(moveY) < touchSlop) {
                    // the last pixels of the row may lie past the seventh cell
                    selectedIndex = Math.min(downX / (getWidth() / 7), week.days.length - 1);
                    // With width 720 a cell is 102 pixels, so downX 300 picks index 2. The tapped
                    // day then becomes the only one carrying the today flag.
                    for (int i = 0; i < week.days.length; i++) {
                        week.days[i].setToday(false);
                    }
                    week.days[selectedIndex].setToday(true);
                    // The listener runs before selectedDay is updated, so calling getDay() inside
                    // it still returns the previous day.
                    if (listener != null) {
                        listener.onDaySelected(week.days[selectedIndex]);
                    }
                    selectedDay = week.days[selectedIndex];
                    invalidate();
                }
                return true;
        }
        return true;
    }

    public CalendarInfo getDay() {
        return selectedDay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        drawWeek(canvas, bounds);
    }

    private void drawWeek(Canvas canvas, Rect rect) {
        // Paints the whole row white with the paint's fill style before the cells are drawn over
        // it.
        textPaint.setColor(Color.WHITE);
        canvas.drawRect(rect, textPaint);

        float textSize = getDimenPx(R.dimen.week_row_text_size);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float v = fontMetrics.descent - fontMetrics.ascent;
        float v2 = v - fontMetrics.descent;

        for (int i = 0; i < week.days.length; i++) {
            // A new Rect for each cell, because dayRects keeps a reference to every one.
            cellRect = new Rect();
            CalendarInfo[] days = week.days;
            // With 154-pixel cells, cell 2 spans x 308 to 462 at full height.
            cellRect.set(i * cellWidth, rect.top, (i + 1) * cellWidth, rect.bottom);
            drawDay(canvas, days[i], cellRect);
            dayRects.put(days[i], cellRect);
        }


    }

    private void drawDay(Canvas canvas, CalendarInfo day, Rect rect) {
        // The ring for a selected day is drawn only when that day is not also today-flagged.
        if (day.isToday()) {
            drawCurrentBackground(canvas, rect);
        } else if (day.isSelected()) {
            drawCurrentRing(canvas, rect);
        }
        // A today-flagged day uses todayTextColor, or white when it is 0; days whose isCurrent is
        // true use the weekend red, and all others use the normal colour.
        if (day.isToday()) {
            textPaint.setColor(todayTextColor != 0 ? todayTextColor : Color.WHITE);
        } else if (day.isCurrent()) {
            textPaint.setColor(resolveColor(R.color.weekend_red_color));
        } else {
            textPaint.setColor(resolveColor(R.color.text_normal_color));
        }

        float textSize = getDimenPx(R.dimen.week_row_text_size);
        textPaint.setTextSize(textSize);
        float baseline = rect.top + textSize;
        float paddingTop = getDimenPx(R.dimen.week_row_padding_top);

        String text = String.valueOf(day.getDate().getDay());
        float textWidth = textPaint.measureText(text);


        float x = rect.centerX() - textWidth / 2;
        // The number is centred horizontally, and its baseline sits textSize plus the top padding
        // below the cell top; 40-pixel text with 10 pixels of padding lands at 50. The lunar label
        // is placed from this y.
        float y = baseline + paddingTop;
        canvas.drawText(text, x, y, textPaint);

        //绘制农历节日文本
        drawLunar(canvas, day, rect, y);

        if (day.getMark() != null) {
            drawTag(canvas, day.getMark(), rect);
        }
        if (day.hasSchedule()) {
            // A dot at the cell's foot marks a day with events.
            textPaint.setColor(currentColor != 0 ? currentColor : resolveColor(R.color.text_current_bg_color));
            // Centre 4dp above the cell bottom with a 2dp radius; at density 3 that is 12 pixels
            // up with a 6-pixel radius.
            canvas.drawCircle(rect.centerX(), rect.bottom - dpToPx(4), dpToPx(2), textPaint);
        }
    }

    //绘制圆环背景
    private void drawCurrentRing(Canvas canvas, Rect rect) {
        textPaint.setColor(currentColor);
        float size = getDimenPx(R.dimen.current_bg_size);
        float marginTop = getDimenPx(R.dimen.current_bg_margin_top);

        // Centres a size-wide box in the cell, where rect.width()/2 is integer division: a
        // 154-pixel cell and a 90-pixel box give an offset of 77 - 45 = 32.
        float v = (rect.width() / 2 - size / 2f);
        RectF rectF = new RectF(rect.left + v,
                rect.top + marginTop,
                rect.left + v + size,
                rect.top + marginTop + size);
        // The shared paint switches to a 1dp outline and back to fill, or later text and circles
        // would come out hollow; the stroke width stays at 1dp.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(dpToPx(1));
        canvas.drawOval(rectF, textPaint);
        textPaint.setStyle(Paint.Style.FILL);

    }

    //绘制当前选中日期背景
    private void drawCurrentBackground(Canvas canvas, Rect rect) {
        // Uses the same centred box as drawCurrentRing, filled, with the resource colour rather
        // than currentColor.
        textPaint.setColor(resolveColor(R.color.text_current_bg_color));
        float size = getDimenPx(R.dimen.current_bg_size);
        float marginTop = getDimenPx(R.dimen.current_bg_margin_top);

        float v = (rect.width() / 2 - size / 2f);
        RectF rectF = new RectF(rect.left + v,
                rect.top + marginTop,
                rect.left + v + size,
                rect.top + marginTop + size);
        canvas.drawOval(rectF, textPaint);
    }

    //绘制圆形标记
    private void drawTag(Canvas canvas, DateMark tag, Rect rect) {
        textPaint.setColor(tag.color);
        float marginRight = getDimenPx(R.dimen.week_tag_margin_right);
        float marginTop = getDimenPx(R.dimen.week_tag_margin_top);
        float tagSize = getDimenPx(R.dimen.week_tag_size);
        if (tagBounds == null) {
            tagBounds = new RectF();
        }
        // Top-right corner of the cell, inset by marginRight and marginTop.
        tagBounds.set(rect.right - marginRight - tagSize, rect.top + marginTop,
                rect.right - marginRight, rect.top + marginTop + tagSize);
        canvas.drawOval(tagBounds, textPaint);

        //绘制标记文本
        textPaint.setColor(Color.WHITE);
        float textSize = getDimenPx(R.dimen.week_tag_text_size);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float v = fontMetrics.descent - fontMetrics.ascent;
        // Offset from the circle's vertical centre to the baseline: half the text height minus the
        // descent centres the glyphs vertically.
        float baseLine = v / 2f - fontMetrics.descent;

        String text = tag.text;
        float wordWidth = textPaint.measureText(text);
        // A 20-pixel word at density 2 in a tag whose left edge is 100 starts at 100 + 10 - 3 =
        // 107.
        float x = tagBounds.left + wordWidth / 2 - dpToPx(1.5f);
        float y = tagBounds.centerY() + baseLine;
        canvas.drawText(text, x, y, textPaint);

    }


    private int currentColor;

    /**
     * The label is centred, with its baseline one lunar text size plus padding below the day
     * number's y; a today-flagged day uses white, a festival the accent colour, any other day the
     * normal colour.
     */
    private void drawLunar(Canvas canvas, CalendarInfo day, Rect rect, float y) {
        float textSize = getDimenPx(R.dimen.week_row_lunar_text_size);
        float lunarPaddingTop = getDimenPx(R.dimen.week_row_lunar_padding_top);

        if (day.isToday()) {
            textPaint.setColor(Color.WHITE);
        } else if (day.isFestival()) {
            textPaint.setColor(resolveColor(R.color.text_current_bg_color));
        } else {
            textPaint.setColor(resolveColor(R.color.text_normal_color));
        }

        textPaint.setTextSize(textSize);
        String lunar = day.getLabel();
        float textWidth = textPaint.measureText(lunar);
        canvas.drawText(lunar, rect.centerX() - textWidth / 2f, y + textSize + lunarPaddingTop,
                textPaint);
    }

    public float getDimenPx(@DimenRes int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public int resolveColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public float dpToPx(float dp) {
        // For example, 4dp at density 2.75 is 11 pixels.
        float density = getResources().getDisplayMetrics().density;
        return dp * density;
    }

    public void setOnWeekSelectedListener(OnWeekSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnWeekSelectedListener {
        void onDaySelected(CalendarInfo day);
    }

    // ---- Used by the day agenda and week pagers ----

    /** The text colour of the highlighted (today-flagged) day; 0 keeps white. */
    private int todayTextColor;

    public void setSelectedCircleBgColor(int color) {
        currentColor = color;
    }

    public void setTodayTextColor(int color) {
        todayTextColor = color;
    }

    /** Redraws the days after their flags changed. */
    public void refreshDays() {
        // Also re-reads which day holds the today flag, so getDay() matches the flags.
        updateSelectedDay();
        invalidate();
    }

    /** Selects the day of the week that holds timeMillis; other days are unselected. */
    public void setSelectedDay(long timeMillis) {
        if (week == null) {
            return;
        }
        // Read in the default time zone; Calendar.MONTH counts from 0, hence the +1.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        CalendarDate date = new CalendarDate(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1,
                calendar.get(java.util.Calendar.DAY_OF_MONTH));
        // When the time falls outside this week no day stays selected; today flags and selectedDay
        // are left unchanged.
        for (CalendarInfo day : week.days) {
            day.setSelected(day.getDate().isSameDate(date));
        }
        invalidate();
    }
}
