/*
 * A calendar grid view that draws one row per WeekRow and seven columns, each day cell showing its
 * number, an optional lunar or festival label and a stack of schedule blocks, and it selects a day
 * when tapped. Drawing runs background, then grid lines, then each row translated into place, and
 * every step shares one Paint whose colour, alpha, size and style are reset as needed. Selection
 * lives in the days themselves: a tap or selectCell clears the today flag on every CalendarInfo
 * and sets it on one cell, which then gets the filled mark. setWeeks is expected before the view
 * draws or is touched, since grid lines and touch handling read the week array.
 */
package com.wm.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wm.calendar.R2;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.util.MonthPosition;

import java.util.ArrayList;

public class CalendarViewV2 extends View {



    /**
     * Week rows in display order, each holding the day cells of one row; row y and column x
     * address weeks[y].days[x].
     */
    private WeekRow[] weeks;
    /**
     * Row count copied from weeks.length by setWeeks; it bounds tap rows and multiplies the helper
     * cell height in getCalendarContentInitHeight.
     */
    private int row;
    private CalendarTypes.ViewMode calendarType = CalendarTypes.ViewMode.MONTH;

    /**
     * One Paint shared by every draw step, so each step sets its own colour, alpha and style
     * rather than relying on what the previous step left.
     */
    private Paint paint;

    private int backgroundColor;
    private int normalTextColor;
    private int selectTextColor;
    private int currentTextColor;
    private int weekendTextColor;

    private int secondNormalTextColor;
    private int secondSelectTextColor;
    private int secondCurrentTextColor;
    private int festivalTextColor;
    private int lineColor;


    private int mainTextSize;
    private int secondTextSize;


    private int currentCellBgColor;
    private int selectCellBgColor;


    private int smallTagBgColor;
    private int smallTagColor;
    private int smallTipColor;

    private CalendarDate date = new CalendarDate();
    private Rect visibleRect;
    private int touchSlop;
    private int downX;
    private int downY;
    private int screenWidth;
    /**
     * View width divided by screen width, set in onSizeChanged; it scales the day-number and label
     * text and the selection mark, and stays 0 until the first size change.
     */
    private float scale;
    /**
     * Selected column and row, -1 until updateSelection, a tap or selectCell records a cell.
     */
    private int selectedCol = -1;
    private int selectedRow = -1;

    public WeekRow[] getWeeks() {
        return weeks;
    }

    public CalendarTypes.ViewMode getCalendarType() {
        return calendarType;
    }

    /**
     * Rescans the weeks before answering, so the index follows the day flags rather than a value
     * cached earlier.
     */
    public int getSelectedRowIndex() {
        updateSelection(weeks);
        return selectedRow;
    }

    public int getSelectedColIndex() {
        updateSelection(weeks);
        return selectedCol;
    }



    /**
     * When true every schedule item of a day is stacked; when false only items of kind 1 are
     * placed and the rest count toward the "+N" tag.
     */
    private boolean showAllEvents = true;

    public void setShowAllEvents(boolean show) {
        showAllEvents = show;
        invalidate();
    }

    /**
     * Returns the stored column without rescanning, unlike getSelectedColIndex.
     */
    public int getCurrentShowColIndex() {
        return selectedCol;
    }

    /**
     * Scans rows top to bottom and cells left to right and records the first cell flagged today;
     * the scan stops at the first hit.
     */
    private void updateSelection(WeekRow[] weeks) {
        for (int y = 0; y < weeks.length; y++) {
            CalendarInfo[] days = weeks[y].days;
            for (int x = 0; x < days.length; x++) {
                if (days[x].isToday()) {
                    selectedRow = y;
                    selectedCol = x;
                    return;
                }
            }
        }

        // The isSelected pass runs only while no row has been recorded yet, so once a row is
        // stored a later call without a today cell keeps the old indices.
        if (selectedRow == -1) {
            for (int y = 0; y < weeks.length; y++) {
                CalendarInfo[] days = weeks[y].days;
                for (int x = 0; x < days.length; x++) {
                    if (days[x].isSelected()) {
                        selectedRow = y;
                        selectedCol = x;
                        return;
                    }
                }
            }
        }

    }

    public CalendarViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);

    }

    /**
     * Reads the styled attributes, falling back to opaque black text, white background and red
     * cell marks; the TypedArray is recycled once all values are read.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R2.styleable.CalendarView);
        this.normalTextColor = a.getColor(R2.styleable.CalendarView_main_text_normal_color, 0xFF000000);
        this.selectTextColor = a.getColor(R2.styleable.CalendarView_main_text_select_color, 0xFF000000);
        this.currentTextColor = a.getColor(R2.styleable.CalendarView_main_text_current_color, 0xFF000000);
        this.weekendTextColor = a.getColor(R2.styleable.CalendarView_main_text_weekend_color, 0xFF000000);
        this.mainTextSize = a.getDimensionPixelSize(R2.styleable.CalendarView_main_text_size, CalendarHelper.getDaySize(getContext()));

        this.backgroundColor = a.getColor(R2.styleable.CalendarView_background_color, 0xFFFFFFFF);

        this.secondCurrentTextColor = a.getColor(R2.styleable.CalendarView_second_text_current_color, 0xFF000000);
        this.secondSelectTextColor = a.getColor(R2.styleable.CalendarView_second_text_select_color, 0xFF000000);
        this.secondNormalTextColor = a.getColor(R2.styleable.CalendarView_second_text_normal_color, 0xFF000000);
        this.secondTextSize = a.getDimensionPixelSize(R2.styleable.CalendarView_second_text_size, getResources().getDimensionPixelSize(R2.dimen.calendar_second_day_size));

        this.lineColor = a.getColor(R2.styleable.CalendarView_line_color, 0xFF000000);

        this.currentCellBgColor = a.getColor(R2.styleable.CalendarView_current_cell_bg_color, 0xFFFF0000);
        this.selectCellBgColor = a.getColor(R2.styleable.CalendarView_select_cell_bg_color, 0xFFFF0000);

        this.smallTagBgColor = a.getColor(R2.styleable.CalendarView_small_tag_bg_color, 0xFFFF0000);
        this.smallTagColor = a.getColor(R2.styleable.CalendarView_small_tag_color, 0xFFFF0000);
        this.smallTipColor = a.getColor(R2.styleable.CalendarView_small_tip_color, 0xFF0000FF);
        festivalTextColor = a.getColor(R2.styleable.CalendarView_festivalTextColor, 0xFFFF0000);
        a.recycle();

        // Largest finger movement in pixels that onTouchEvent still treats as a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The text size of 16 is only a start value; every text draw sets its own size first.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextSize(16);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Full display width captured once, used as the reference width for scale.
        screenWidth = dm.widthPixels;

    }

    /**
     * Stores the rows, derives the row count from them and recomputes the selection from the day
     * flags.
     */
    public void setWeeks(WeekRow[] weeks) {
        this.weeks = weeks;
        setRow(weeks.length);
        updateSelection(weeks);

    }

    private CalendarDate currentCalendarDate;

    public void setCurrentCalendarDate(CalendarDate calendarDate) {
        this.currentCalendarDate = calendarDate;
    }

    public CalendarDate getCurrentCalendarDate() {
        return this.currentCalendarDate;
    }

    public void setCalendarType(CalendarTypes.ViewMode calendarType) {
        this.calendarType = calendarType;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Background, then grid lines, then day contents, so the text and blocks paint over the lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawGridLines(canvas);
        drawWeeks(canvas);
    }

    /**
     * For example a view 540 px wide on a 1080 px screen gets scale 0.5, halving the scaled text
     * sizes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = w * 1.0f / screenWidth;
    }

    private void drawWeeks(@NonNull Canvas canvas) {
        if (weeks == null || weeks.length == 0) {
            return;
        }
        for (int y = 0, z = weeks.length; y < z; y++) {
            drawRow(canvas, weeks[y].days, y);
        }
    }

    /**
     * Shifts the canvas down to row y so each day inside draws in row-local coordinates starting
     * at 0.
     */
    private void drawRow(@NonNull Canvas canvas, @NonNull CalendarInfo[] days, int y) {
        int cur = canvas.save();
        int row = weeks.length;
        // Row height uses integer division: height 600 with 5 rows gives 120, so row 2 starts at
        // 240.
        canvas.translate(0, getHeight() / row * y);
        for (int x = 0; x < days.length; x++) {
            CalendarInfo dayViewModel = days[x];
            drawDayNumber(canvas, dayViewModel, x);
            drawLabel(canvas, dayViewModel, x);
        }
        // Restoring to the saved count undoes the translation, so the next row offsets from the
        // top again.
        canvas.restoreToCount(cur);
    }

    /**
     * Stacks schedule blocks below bottom (the label baseline) inside the cell at column x, in
     * row-local coordinates, and adds a "+N" tag when some items did not fit or were filtered out.
     */
    private void drawItems(Canvas canvas, CalendarInfo dayViewModel, int x, int bottom) {
        int width = getWidth() / 7;
        ArrayList<DayCell> list = dayViewModel.getItems();
        int height = getHeight() / weeks.length;
        Rect rect = new Rect();
        int effectiveItem = 0;
        int alpha = 0xff;
        // Days outside the current month are drawn at about half opacity.
        if (dayViewModel.getMonthPosition() != MonthPosition.CURRENT_MONTH) {
            alpha = 0x7E;
        }
        for (int i = 0; i < list.size(); i++) {
            DayCell scheduleItem = list.get(i);
            if (showAllEvents) {
                int otherTypeExtraPadding = (int) (0.1f * height);
                // Each slot is 13 dp tall with a 2 dp gap, starting 10% of the row height below
                // bottom. With density 2, row height 120 and bottom 60: padding 12, item 0 spans
                // 72 to 98, item 1 would span 102 to 128.
                int top = bottom + otherTypeExtraPadding + i * dpToPx(2) + i * dpToPx(13);
                int bot = bottom + otherTypeExtraPadding + i * dpToPx(2) + (i + 1) * dpToPx(13);
                // A slot running past the row height ends the loop, so in the example above only
                // item 0 is drawn.
                if (bot > height) {
                    break;
                }
                rect.set(x * width, top, (x + 1) * width, bot);
                drawScheduleItem(canvas, scheduleItem, rect, alpha);
                effectiveItem++;
            } else {
                // Slots are numbered by effectiveItem here, so skipped items leave no gaps between
                // drawn ones.
                if (scheduleItem.getKind() == 1) {
                    int otherTypeExtraPadding = (int) (0.1f * height);
                    int top = bottom + otherTypeExtraPadding + effectiveItem * dpToPx(2) + effectiveItem * dpToPx(13);
                    int bot = bottom + otherTypeExtraPadding + effectiveItem * dpToPx(2) + (effectiveItem + 1) * dpToPx(13);
                    if (bot > height) {
                        break;
                    }
                    rect.set(x * width, top, (x + 1) * width, bot);
                    drawScheduleItem(canvas, scheduleItem, rect, alpha);
                    effectiveItem++;
                }
            }
        }

        // Count is list size minus drawn items; with three items and one drawn the tag reads "+2".
        if (effectiveItem < list.size()) {
            rect.set(x * width, height - dpToPx(11), (x + 1) * width, height);
            int remainCount = list.size() - effectiveItem;
            drawMoreTag(canvas, rect, remainCount, alpha);
        }
        // Returns the shared paint to opaque fill so the tag's alpha does not leak into the next
        // draw.
        paint.setAlpha(0xff);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws a coloured box along the bottom 11 dp of the cell holding "+count" in white, both at
     * the given alpha.
     */
    private void drawMoreTag(Canvas canvas, Rect rect, int count, int alpha) {
        paint.setColor(ContextCompat.getColor(getContext(), R2.color.book_info_tag_color));
        paint.setTextSize(dpToPx(8));
        paint.setAlpha(alpha);
        float moreWidth = paint.measureText("+" + count);
        // Pulls the left edge in to the text width plus 4 dp, so the tag hugs the cell's right
        // edge with 2 dp padding each side of the text.
        rect.left = (int) (rect.right - moreWidth - dpToPx(4));
        canvas.drawRect(rect, paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so with ascent -16 and descent 4 this gives 10 - 4 = 6, and a
        // baseline 6 px below centre centres the glyph box vertically.
        float prefixHalfHeight = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        float mPrefixBaseline = rect.centerY() + prefixHalfHeight;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawText("+" + count, rect.left + dpToPx(2), mPrefixBaseline, paint);
    }

    /**
     * Draws one schedule item in rect: kind 2 as a 1 dp underline with dark label text, any other
     * kind as a filled block with white label text.
     */
    private void drawScheduleItem(Canvas canvas, DayCell item, Rect rect, int alpha) {
        // The item's color is used directly as its ARGB colour. setColor replaces alpha too,
        // so the faded alpha is reapplied after every colour change here.
        paint.setColor(item.color);
        paint.setAlpha(alpha);
        // Shrinking by 2 px on every side leaves a visible gap between stacked blocks and
        // neighbouring columns.
        rect.inset(2, 2);

        if (item.getKind() == 2) {
            canvas.drawRect(rect.left, rect.bottom - dpToPx(1), rect.right, rect.bottom, paint);
            paint.setColor(ContextCompat.getColor(getContext(), R2.color.book_info_text_color));
        } else {
            canvas.drawRect(rect, paint);
            paint.setColor(Color.WHITE);
        }
        paint.setAlpha(alpha);
        int cur = canvas.save();
        // Clipping to the block cuts long labels off at its edge; the saved count restores the
        // clip afterwards.
        canvas.clipRect(rect);
        paint.setTextSize(getDimen(R2.dimen.schedule_text_size));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float prefixHalfHeight = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        float mPrefixBaseline = rect.centerY() + prefixHalfHeight;
        canvas.drawText(item.label, rect.left + dpToPx(1), mPrefixBaseline, paint);
        canvas.restoreToCount(cur);
    }

    /** Whether the lunar and festival label is drawn under each day number (the calendar setting). */
    private boolean showLunar = true;

    /**
     * Redraws at once so the label and the schedule blocks below it appear or disappear together.
     */
    public void setShowLunar(boolean showLunar) {
        this.showLunar = showLunar;
        invalidate();
    }

    /**
     * Draws the day's label centred in its column under the day number, then its schedule items,
     * which are therefore skipped whenever showLunar is false.
     */
    private void drawLabel(Canvas canvas, @NonNull CalendarInfo dayView, int column) {
        if (!showLunar) {
            return;
        }
        String label = dayView.getLabel();
        paint.setTextSize(secondTextSize * scale);
        paint.setColor(secondNormalTextColor);
        float dayLetterWidth = paint.measureText(label);

        int itemWidth = getWidth() / 7;
        int x = itemWidth * column + (int) ((itemWidth - dayLetterWidth) / 2);
        // Height comes from the helper cell height, not the view's measured height that positions
        // rows and grid lines.
        int itemHeight = getCalendarContentInitHeight() / weeks.length;
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Same centring formula as the day number but with the label paint's metrics, then lowered
        // by the unscaled second text size and the lunar margin; this baseline also becomes the
        // top reference for the item stack.
        int letterY = (itemHeight - (fmi.bottom - fmi.top)) / 2 + getDimen(R2.dimen.cell_padding_top) + secondTextSize + getDimen(R2.dimen.lunar_text_margin_top);
        if (dayView.isToday()) {
            paint.setColor(secondSelectTextColor);
        } else if (dayView.isFestival()) {
            paint.setColor(festivalTextColor);
        } else {
            paint.setColor(secondNormalTextColor);
        }

        // setColor above reset alpha to opaque, so fading is applied afterwards, and only in month
        // mode for days of the previous or next month.
        if (calendarType == CalendarTypes.ViewMode.MONTH) {
            if (dayView.getMonthPosition() == MonthPosition.NEXT_MONTH || dayView.getMonthPosition() == MonthPosition.PAST_MONTH) {
                paint.setAlpha(0x7E);
            }
        }
        canvas.drawText(label, x, letterY, paint);
        if (dayView.getItems() != null && !dayView.getItems().isEmpty()) {
            drawItems(canvas, dayView, column, letterY);
        }

    }

    /**
     * Draws the day-of-month number centred in its column, with the selection mark underneath when
     * the day is today or selected.
     */
    private void drawDayNumber(Canvas canvas, CalendarInfo dayViewModel, int column) {
        String dayNumber = String.valueOf(dayViewModel.getDate().day);
        paint.setTextSize(mainTextSize * scale);
        paint.setColor(normalTextColor);
        float dayNumberWidth = paint.measureText(dayNumber);
        int itemWidth = getWidth() / 7;
        int itemX = itemWidth * column;
        int x = (int) ((itemWidth - dayNumberWidth) / 2) + itemX;
        // The number's vertical place also uses the helper cell height, so text layout is
        // independent of the row height the view actually gets.
        int itemHeight = getCalendarContentInitHeight() / weeks.length;
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int y = (itemHeight - (fmi.bottom - fmi.top)) / 2 + getDimen(R2.dimen.cell_padding_top);
        // The mark is drawn before the number so the number stays on top; both branches pass the
        // same centre and drawSelectionMark picks the style.
        if (dayViewModel.isToday()) {
            drawSelectionMark(dayViewModel, canvas, itemX + itemWidth / 2, y + dpToPx(2), paint);
        } else if (dayViewModel.isSelected()) {
            drawSelectionMark(dayViewModel, canvas, itemX + itemWidth / 2, y + dpToPx(2), paint);
        }

        // Today takes selectTextColor, days flagged current take weekendTextColor, others the
        // normal colour.
        if (dayViewModel.isToday()) {
            paint.setColor(selectTextColor);
        } else if (dayViewModel.isCurrent()) {
            paint.setColor(weekendTextColor);
        } else {
            paint.setColor(normalTextColor);

        }

        if (calendarType == CalendarTypes.ViewMode.MONTH) {
            if (dayViewModel.getMonthPosition() == MonthPosition.NEXT_MONTH || dayViewModel.getMonthPosition() == MonthPosition.PAST_MONTH) {
                paint.setAlpha(0x7E);
            }
        }
        canvas.drawText(dayNumber, x, y, paint);
    }

    /**
     * Draws an oval centred on (cx, cy): filled with selectCellBgColor for today, or a 1 dp ring
     * in currentCellBgColor for a selected day.
     */
    private void drawSelectionMark(CalendarInfo dayViewModel, Canvas canvas, int cx, int cy, Paint paint) {
        if (dayViewModel.isToday()) {
            paint.setColor(selectCellBgColor);
        } else if (dayViewModel.isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(1.f));
            paint.setColor(currentCellBgColor);
        }
        // yOff is 0, so the computed offset is 0 and cy stays as given.
        float yOff = 0.0f;
        int radius = (int) (getDimen(R2.dimen.current_bg_size) * 1.f / 2);
        int yOffset = (int) (dpToPx(-10) * yOff);
        cy += yOffset;
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // Each edge is recomputed from the rectangle's current centre and size after the previous
        // edge changed, scaling the box by scale in left, right, top, bottom order.
        rectF.left = rectF.centerX() - rectF.width() * scale / 2;
        rectF.right = rectF.centerX() + rectF.width() * scale / 2;
        rectF.top = rectF.centerY() - rectF.height() * scale / 2;
        rectF.bottom = rectF.centerY() + rectF.height() * scale / 2;

        canvas.drawOval(rectF, paint);
        // Back to FILL so later steps fill; the stroke width set above is left as it is.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws 1 px lines between rows and between columns, with no outer border.
     */
    private void drawGridLines(Canvas canvas) {
        //横线
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // Starting at 1 skips the top edge; with 5 rows there are 4 lines at multiples of the
        // integer row height.
        for (int i = 1, a = weeks.length; i < a; i++) {
            int y = getHeight() / a * i;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        // Six lines split seven columns; width 1000 gives 142 px spacing, lines up to 852, leaving
        // the last column 148 px wide.
        for (int i = 1; i < 7; i++) {
            int x = getWidth() / 7 * i;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * Resource dimension converted to whole pixels.
     */
    private int getDimen(@DimenRes int dimen) {
        return getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Truncates toward zero: at density 2.75, 13 dp gives 35.75 and returns 35.
     */
    private int dpToPx(float val) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) (dm.density * val);
    }

    /**
     * Fills the whole view with opaque white before anything else.
     */
    private void drawBackground(Canvas canvas) {
        paint.setColor(0xffffffff);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * 当前行数*格子高度
     */
    public int getCalendarContentInitHeight() {
        return CalendarHelper.getCellHeight(getContext()) * row;
    }

    /**
     * Treats a down and up within touchSlop as a tap and selects the cell under the down point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                downY = (int) (event.getY() + 0.5f);
                downX = (int) (event.getX() + 0.5f);
                visibleRect = new Rect();
                this.getGlobalVisibleRect(visibleRect);
            }
            break;
            case MotionEvent.ACTION_UP: {
                float x = event.getX() + 0.5f;
                float y = event.getY() + 0.5f;
                float xDiff = x - downX;
                float yDiff = y - downY;

                // Both axes must move less than touchSlop, so a swipe or drag does not change the
                // selection.
                if (Math.abs(xDiff) < touchSlop && Math.abs(yDiff) < touchSlop) {
                    // The cell is found from the down point: width 700 gives 100 px columns, so x
                    // 350 lands in column 3.
                    int column = downX / (getWidth() / 7);
                    int row = downY / (getHeight() / weeks.length);
                    if (column < 7 && row < this.row) {
                        // Clearing the flag on every day first keeps exactly one cell flagged
                        // today after the tap.
                        for (int m = 0; m < weeks.length; m++) {
                            CalendarInfo[] days = weeks[m].days;
                            for (int i = 0; i < days.length; i++) {
                                days[i].setToday(false);
                            }
                        }
                        CalendarInfo dayView = weeks[row].days[column];

                        selectedRow = row;
                        selectedCol = column;

                        dayView.setToday(true);
                        if (listener != null)
                            listener.onSelectDay(dayView);
                        invalidate();
                    }
                }
            }
            break;
        }
        // Returning true for every event keeps the gesture coming to this view, which is how
        // ACTION_UP arrives after ACTION_DOWN.
        return true;
    }

    /**
     * Selects the cell whose day number equals day; when day appears twice, as with spill-over
     * days from a neighbouring month, fromNewData picks the later match and otherwise the earlier
     * one.
     */
    public void selectDay(int day, boolean fromNewData) {
        if (fromNewData) {
            // Backward scan starting from the last row and last cell, so the last matching cell
            // wins.
            for (int i = weeks.length - 1; i >= 0; i--) {
                CalendarInfo[] days = weeks[i].days;
                for (int j = days.length - 1; j >= 0; j--) {
                    CalendarInfo dayViewModel = days[j];
                    if (dayViewModel.getDate().day == day) {
                        selectCell(i, j);
                        return;
                    }
                }
            }
        } else {
            for (int i = 0; i < weeks.length; i++) {
                CalendarInfo[] days = weeks[i].days;
                for (int j = 0; j < days.length; j++) {
                    CalendarInfo dayViewModel = days[j];
                    if (dayViewModel.getDate().day == day) {
                        selectCell(i, j);
                        return;
                    }
                }

            }
        }
        // No cell matched, so the top-left cell is selected.
        selectCell(0, 0);
    }

    /**
     * Moves the today flag to weeks[row].days[column] after clearing it everywhere and redraws;
     * row and column must index an existing cell.
     */
    public void selectCell(int row, int column) {
        selectedCol = column;

        for (int i = 0; i < weeks.length; i++) {
            CalendarInfo[] days = weeks[i].days;
            for (CalendarInfo day : days) {
                day.setToday(false);
            }
        }
        weeks[row].days[column].setToday(true);
        invalidate();
    }

    /**
     * Optional; a tap notifies it only when one has been set.
     */
    private OnSelectDayListener listener;

    public void setOnSelectDayListener(OnSelectDayListener listener) {
        this.listener = listener;
    }

    /**
     * Called after a tap has flagged the given day and stored its indices, just before the view
     * redraws.
     */
    public interface OnSelectDayListener {
        void onSelectDay(CalendarInfo day);
    }

    /**
     * Colour of the ring drawn around selected days; it takes effect on the next draw.
     */
    public void setCurrentCellBgColor(int currentCellBgColor) {
        this.currentCellBgColor = currentCellBgColor;
    }
}
