/*
 * Lays out one week of schedule entries as coloured blocks in a seven-column grid and reports
 * which block was tapped. setWeek sorts each day's DayCell list and requests layout. onMeasure
 * then derives dayWidth from the width and rebuilds every ScheduleEntry, day by day from left to
 * right: each label is wrapped to at most three lines and each block is stacked downward in its
 * column, past any block already there, including multi-day blocks reaching in from the left.
 * onDraw paints the background, the column dividers and then the blocks in layout order. Taps are
 * matched against the bounds from the last measure, using the ACTION_DOWN point.
 */
package com.wm.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wm.calendar.R;

import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.WeekRow;

import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class SchedulesCompactView extends View {
    private final Calendar calendar = Calendar.getInstance();
    private final List<ScheduleEntry> items = new ArrayList<>();
    /**
     * Next free top, in pixels, for each day column; reset on every measure and advanced past each
     * block as it is laid out.
     */
    private final int[] columnHeights = new int[7];
    /**
     * Written on ACTION_DOWN and read by the click listener, which fires later in the same
     * gesture.
     */
    private final PointF touchPoint = new PointF();
    /**
     * These type filters default to false, so book, plan and reminder entries are skipped by
     * layoutDay until the matching setter enables them.
     */
    private boolean drawBookInfo;
    private boolean drawPlanInfo;
    private boolean drawReminderInfo;
    @Nullable
    private WeekRow week;
    @Nullable
    private OnItemClickListener itemClickListener;

    /**
     * Draw info
     */
    private int dayWidth;
    /**
     * Height the grid lines are drawn to: the tallest column under AT_MOST, otherwise at least the
     * spec size.
     */
    private int contentHeight;

    public SchedulesCompactView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchedulesCompactView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private enum BackgroundType {COLOR, DRAWABLE}

    /**
     * These defaults apply when the XML style leaves an attribute unset; field initializers run
     * after the super constructor, so getContext() is already usable in them.
     */
    private int gridDividerSize = 1;
    private int gridDividerColor = Color.parseColor("#29000000");
    private int scheduleStartBarSize = CalendarHelper.dp2px(getContext(), 2.0F);
    private BackgroundType backgroundType = BackgroundType.COLOR;
    private int backgroundColor = 0, scheduleTextSize = CalendarHelper.dp2px(getContext(), 10.0F), scheduleTextColor = 0xFF000000;
    private int scheduleSecondaryTextSize = CalendarHelper.dp2px(getContext(), 10.0F), scheduleSecondaryTextColor = 0xFF888888;
    private int textVerticalSpacing = 0, gridVerticalSpacing = CalendarHelper.dp2px(getContext(), 2.0F),
        textStartOffset = CalendarHelper.dp2px(getContext(), 4.0F), gridTopBottomSpacing = CalendarHelper.dp2px(getContext(), 6.0F);
    private Drawable backgroundDrawable;
    private final Paint paint;
    private final Paint.FontMetricsInt fontMetrics;
    private final Rect textBounds;
    private final Rect textRect;
    private final PorterDuffXfermode clearMode;

    public SchedulesCompactView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SchedulesCompactView, defStyleAttr, defStyleRes);
        gridDividerSize = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_gridDividerSize, gridDividerSize);
        gridDividerColor = a.getColor(R.styleable.SchedulesCompactView_gridDividerColor, gridDividerColor);
        scheduleStartBarSize = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_scheduleStartBarSize, scheduleStartBarSize);
        Drawable background = a.getDrawable(R.styleable.SchedulesCompactView_android_background);
        // A drawable value is stretched over the whole view in drawBackground; otherwise the
        // colour is filled, defaulting to 0.
        if (background != null) {
            backgroundType = BackgroundType.DRAWABLE;
            backgroundDrawable = background;
        } else {
            backgroundType = BackgroundType.COLOR;
            backgroundColor = a.getColor(R.styleable.SchedulesCompactView_android_background, backgroundColor);
        }
        scheduleTextSize = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_scheduleTextSize, scheduleTextSize);
        scheduleTextColor = a.getColor(R.styleable.SchedulesCompactView_scheduleTextColor, scheduleTextColor);
        scheduleSecondaryTextSize = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_scheduleSecondaryTextSize, scheduleSecondaryTextSize);
        scheduleSecondaryTextColor = a.getColor(R.styleable.SchedulesCompactView_scheduleSecondaryTextColor, scheduleSecondaryTextColor);
        textVerticalSpacing = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_textVerticalSpacing, textVerticalSpacing);
        gridVerticalSpacing = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_gridVerticalSpacing, gridVerticalSpacing);
        textStartOffset = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_textStartOffset, textStartOffset);
        gridTopBottomSpacing = a.getDimensionPixelOffset(R.styleable.SchedulesCompactView_gridTopBottomSpacing, gridTopBottomSpacing);
        a.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // fontMetrics is reused as an out-parameter by getFontMetricsInt(fontMetrics) during text
        // measuring and drawing, avoiding an allocation per call.
        fontMetrics = paint.getFontMetricsInt();
        textBounds = new Rect();
        textRect = new Rect();
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        Arrays.fill(columnHeights, 0);
        setClickable(true);
        setFocusable(true);
        // Going through the normal click path means a tap is reported only once View decides it is
        // a click; the hit test then uses the point saved in onTouchEvent.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick();
            }
        });
    }

    /**
     * Tests whether the vertical range y1..y2 at x intersects the entry bounds. The left and top
     * edges are included and the right and bottom excluded.
     */
    private boolean overlapsAt(ScheduleEntry item, int x, int y1, int y2) {
        return x >= item.bounds.left && x < item.bounds.right
                && item.bounds.top < y2 && y1 < item.bounds.bottom;
    }

    /**
     * Starts at the column's current height and, whenever the candidate range at x = left overlaps
     * a laid-out block, moves just below that block plus gridVerticalSpacing and rescans the whole
     * list until a pass moves nothing. Example: column height 0, block height 52 and a two-day
     * block from the previous column at 0..52 covering this left edge gives top 52 + 2 = 54. The
     * entry being placed is not yet in items, so it never collides with itself.
     */
    private int findLayoutTop(int column, int left, int height) {
        int result = columnHeights[column];
        int itemTop = result;
        int itemBottom = itemTop + height;
        boolean moved = true;
        while (moved) {
            moved = false;
            for (ScheduleEntry item : items) {
                if (overlapsAt(item, left, itemTop, itemBottom)) {
                    itemTop = item.bounds.bottom + gridVerticalSpacing;
                    itemBottom = itemTop + height;
                    result = itemTop;
                    moved = true;
                }
            }
        }
        return result;
    }

    private void drawBackground(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (backgroundType == BackgroundType.COLOR) {
            canvas.drawColor(backgroundColor);
        } else {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

    /**
     * Draws the six interior dividers at multiples of getWidth() / 7, the same integer width used
     * for dayWidth; for example, a width of 392 puts lines at 56, 112 and so on up to 336.
     */
    private void drawGrid(Canvas canvas) {
        int width;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridDividerColor);
        paint.setStrokeWidth(gridDividerSize);
        width = getWidth() / 7;
        for (int i = 1; i < 7; i++) {
            int x = width * i;
            canvas.drawLine(x, 0, x, contentHeight, paint);
        }
    }

    private void drawEntries(Canvas canvas) {
        for (ScheduleEntry scheduleEntry : items) {
            DayCell schedule = scheduleEntry.schedule;
            // Clearing the block's rectangle inside the layer opened in onDraw erases the divider
            // lines beneath it, so a translucent block colour shows the background and not the
            // grid.
            paint.setXfermode(clearMode);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            canvas.drawRect(scheduleEntry.bounds, paint);
            paint.setXfermode(null);
            paint.setColor(schedule.getBackgroundColor());
            paint.setColor(schedule.getBackgroundColor());
            canvas.drawRect(scheduleEntry.bounds, paint);
            int saveCount = canvas.save();
            // The clip keeps the start bar and any text too wide for the block inside its bounds.
            canvas.clipRect(scheduleEntry.bounds);
            paint.setColor(schedule.getBarColor());
            canvas.drawRect(scheduleEntry.bounds.left, scheduleEntry.bounds.top,
                    scheduleEntry.bounds.left + scheduleStartBarSize, scheduleEntry.bounds.bottom, paint);
            // textRect is sized to the text content height and centred vertically in bounds, which
            // carry gridTopBottomSpacing above and below; for example, bounds top 54 with content
            // height 40 and spacing 6 gives a text top of 60. The left edge is then moved to
            // textStartOffset inside the block.
            textRect.set(0, 0, scheduleEntry.bounds.width(), scheduleEntry.height);
            Gravity.apply(Gravity.CENTER_VERTICAL, textRect.width(), textRect.height(),
                    scheduleEntry.bounds, textRect);
            textRect.left = scheduleEntry.bounds.left + textStartOffset;

            // draw schedule time
            String time = schedule.getTimeText();
            paint.setColor(scheduleSecondaryTextColor);
            paint.setTextSize(scheduleSecondaryTextSize);
            paint.getTextBounds(time, 0, time.length(), textBounds);
            paint.getFontMetricsInt(fontMetrics);
            // The time baseline is textRect.top plus the measured glyph height of the time string,
            // so the time glyphs start at textRect.top.
            int etWidth = textRect.top + textBounds.height();
            canvas.drawText(time, textRect.left, etWidth, paint);

            // draw entry text
            paint.setColor(scheduleTextColor);
            paint.setTextSize(scheduleTextSize);
            // Label lines start below secondaryLineHeight plus textVerticalSpacing, matching the
            // heights summed in measureText; each line moves down by lineHeight, and its baseline
            // is raised by the label font's bottom minus descent.
            int y = textRect.top + scheduleEntry.secondaryLineHeight + textVerticalSpacing;
            paint.getFontMetricsInt(fontMetrics);
            for (String line : scheduleEntry.lines) {
                y += scheduleEntry.lineHeight;
                int baseline = y - (fontMetrics.bottom - fontMetrics.descent);
                canvas.drawText(line, textRect.left, baseline, paint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * A first-day block spans 1 + getSpanDays columns, and a continuation cell whose start falls
     * on a Sunday spans 1 + the days between its start and end; both are capped at 7, and
     * layoutEntry caps them further to the columns left in the row.
     */
    private int getColumnSpan(DayCell item) {
        if (!item.isMultiDay()) {
            return 1;
        }
        if (item.isFirstDay()) {
            return Math.min(7, 1 + item.getSpanDays());
        }
        if (isSunday(item)) {
            return Math.min(7, 1 + DateUtils.daysBetween(item.getStartTime(), item.getEndTime()));
        }
        return 1;
    }

    private boolean isSunday(DayCell item) {
        // Uses the shared calendar field in the default time zone, so this must run on the thread
        // that measures the view.
        calendar.setTimeInMillis(item.getStartTime());
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /**
     * Places each visible cell of one day in list order and returns that column's bottom. A day
     * with no placed cells returns minus gridVerticalSpacing, which the 0 starting maximum in
     * measureHeight ignores.
     */
    private int layoutDay(int column, CalendarInfo day) {
        for (DayCell item : day.getSchedules()) {
            // types 2, 3 and 4 are book, reminder and plan entries
            if (!drawBookInfo && item.getType() == 2) {
                continue;
            }
            if (!drawReminderInfo && item.getType() == 3) {
                continue;
            }
            if (!drawPlanInfo && item.getType() == 4) {
                continue;
            }
            // A multi-day cell that is neither its first day nor on a Sunday is skipped, because
            // the block laid out earlier already spans this column.
            if (item.isMultiDay() && !item.isFirstDay() && !isSunday(item)) {
                continue;
            }
            ScheduleEntry itemToLayout = new ScheduleEntry(item);
            layoutEntry(itemToLayout, column);
            items.add(itemToLayout);
            // The next free top becomes this bottom plus spacing, and the trailing spacing is
            // taken off after the loop. For example, two 52 px blocks with spacing 2 give 54, then
            // 108, and 106 is returned.
            columnHeights[column] = itemToLayout.bounds.bottom + gridVerticalSpacing;
        }
        columnHeights[column] -= gridVerticalSpacing;
        return columnHeights[column];
    }

    /**
     * Rebuilds items and column heights from scratch on every measure. maxHeight starts at 0;
     * only the non-AT_MOST result is raised to the spec size.
     */
    private int measureHeight(int heightMeasureSpec) {
        items.clear();
        Arrays.fill(columnHeights, 0);
        if (week == null) {
            // With no week, the spec size is returned and contentHeight keeps its earlier value.
            return MeasureSpec.getSize(heightMeasureSpec);
        }
        int maxHeight = 0;
        for (int i = 0; i < week.days.length; i++) {
            CalendarInfo day = week.days[i];
            int measureHeight = layoutDay(i, day);
            if (measureHeight > maxHeight) {
                maxHeight = measureHeight;
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            contentHeight = maxHeight;
        } else {
            contentHeight = Math.max(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        return contentHeight;
    }

    private void layoutEntry(ScheduleEntry entry, int column) {
        // For example, a four-day block starting in column 5 is cut to 2 columns, so no block
        // extends past the right edge.
        entry.columnSpan = Math.min(getColumnSpan(entry.schedule), 7 - column);
        measureText(entry);
        // The block height adds gridTopBottomSpacing above and below the text content height
        // measured just before.
        int realHeight = entry.height + gridTopBottomSpacing * 2;
        int startPos = column * dayWidth;
        int endPos = startPos + dayWidth * entry.columnSpan;
        entry.bounds.left = startPos;
        entry.bounds.top = findLayoutTop(column, startPos, realHeight);
        entry.bounds.right = endPos;
        entry.bounds.bottom = entry.bounds.top + realHeight;
    }

    /**
     * Greedily wraps the label with Paint.breakText into lines no wider than the block width minus
     * textStartOffset. The content height is the number of lines times lineHeight, plus one
     * secondary (time) line and textVerticalSpacing. An empty label produces no lines, so only the
     * time line is counted. When dayWidth is 0 or less, the whole label becomes a single line. For
     * example, a 50-character label that fits 12 characters per line yields 12, 12 and 12, then
     * the third line is cut to 9 characters plus "...".
     */
    private void measureText(ScheduleEntry item) {
        item.lines.clear();
        String text = item.schedule.label;
        char[] charArray = text.toCharArray();
        int textOffset = 0;
        paint.setTextSize(scheduleTextSize);
        paint.getFontMetricsInt(fontMetrics);
        int lineHeight = Math.abs(fontMetrics.ascent) + fontMetrics.descent;
        int measuredWidth = dayWidth * item.columnSpan - textStartOffset;
        int etHeight = 0, lineCount = 1;
        while (textOffset < charArray.length) {
            if (dayWidth <= 0) {
                item.lines.add(text);
                item.truncated = false;
                etHeight = lineHeight;
                break;
            }
            // lineCount starts at 1, so this triggers only when text remains after the third line.
            // A title that fits in exactly three lines is not truncated; otherwise the third
            // line's last three characters (or all of a shorter line) become "...".
            if (lineCount > 3) {
                String last = item.lines.remove(2);
                last = last.substring(0, Math.max(0, last.length() - 3)) + "...";
                item.lines.add(last);
                item.truncated = true;
                break;
            }
            int count = paint.breakText(charArray, textOffset, charArray.length - textOffset, measuredWidth, null);
            item.lines.add(text.substring(textOffset, textOffset + count));
            textOffset += count;
            lineCount++;
            etHeight += lineHeight;
        }
        paint.setTextSize(scheduleSecondaryTextSize);
        paint.getFontMetricsInt(fontMetrics);
        int secondaryLineHeight = Math.abs(fontMetrics.ascent) + fontMetrics.descent;
        etHeight += secondaryLineHeight + textVerticalSpacing;
        item.height = etHeight;
        item.lineHeight = lineHeight;
        item.secondaryLineHeight = secondaryLineHeight;
    }

    /**
     * AT_MOST and UNSPECIFIED both yield seven default 56 dp columns without consulting the spec
     * size; only EXACTLY uses the given size.
     */
    private int measureWidth(int widthMeasureSpec) {
        int defaultItemWidth = CalendarHelper.dp2px(getContext(), 56.0F);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            return defaultItemWidth * 7;
        } else {
            return MeasureSpec.getSize(widthMeasureSpec);
        }
    }

    /**
     * Sorts each day's list in place on the WeekRow's own lists, which matters because layout
     * stacks blocks in list order. Cells of different types put type 1 first and otherwise order
     * by sortKey. Cells of the same type put multi-day cells first, longer spans before shorter
     * ones, and then order by sortKey.
     */
    private void sortSchedules() {
        if (week == null) {
            return;
        }
        for (CalendarInfo day : week.days) {
            Collections.sort(day.getSchedules(), new Comparator<DayCell>() {
                @Override
                public int compare(DayCell o1, DayCell o2) {
                    if (o1.getType() != o2.getType()) {
                        return compareByType(o1, o2);
                    } else {
                        return compareByTime(o1, o2);
                    }
                }
            });
        }
    }

    private int compareByType(DayCell o1, DayCell o2) {
        // Only called when the two types differ, so at most one side can be type 1.
        if (o1.getType() == 1) {
            return -1;
        } else if (o2.getType() == 1) {
            return 1;
        } else {
            return Float.compare(o1.getSortKey(), o2.getSortKey());
        }
    }

    private int compareByTime(DayCell o1, DayCell o2) {
        if (o1.isMultiDay() && !o2.isMultiDay()) {
            return -1;
        } else if (o2.isMultiDay() && !o1.isMultiDay()) {
            return 1;
        } else if (o1.isMultiDay() && o2.isMultiDay()) {
            return Integer.compare(o2.getSpanDays(), o1.getSpanDays());
        } else {
            return Float.compare(o1.getSortKey(), o2.getSortKey());
        }
    }

    /**
     * Reports whether any block's top lies strictly below y = row, based on the bounds from the
     * last measure.
     */
    public boolean hasEntryBelow(int row) {
        for (ScheduleEntry item : items) {
            if (item.bounds.top > row) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        // The layer gives the CLEAR drawing in drawEntries transparent pixels to erase into; the
        // background is painted before it so clearing reveals the background and does not erase
        // it.
        canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0xFF);
        drawGrid(canvas);
        drawEntries(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        // dayWidth must be set before measureHeight, since block positions and text wrapping are
        // computed from it.
        dayWidth = measuredWidth / 7;
        setMeasuredDimension(measuredWidth, measureHeight(heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setDrawBookInfo(boolean drawBookInfo) {
        this.drawBookInfo = drawBookInfo;
        // Filters change which cells are laid out and so the height; requestLayout triggers a new
        // measure.
        requestLayout();
    }

    public void setDrawPlanInfo(boolean drawPlanInfo) {
        this.drawPlanInfo = drawPlanInfo;
        requestLayout();
    }

    public void setDrawReminderInfo(boolean drawReminderInfo) {
        this.drawReminderInfo = drawReminderInfo;
        requestLayout();
    }

    public void setWeek(@Nullable WeekRow week) {
        this.week = week;
        // Sorting happens once per assigned week, not on every measure, and it reorders the
        // caller's DayCell lists.
        sortSchedules();
        requestLayout();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    private void dispatchItemClick() {
        if (itemClickListener == null || items.isEmpty()) {
            return;
        }
        // Each block containing the down point is reported, in layout order.
        for (ScheduleEntry item : items) {
            if (item.bounds.contains((int) touchPoint.x, (int) touchPoint.y)) {
                itemClickListener.onItemClick(item.schedule);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull DayCell item);
    }

    /**
     * Layout record for one placed cell. bounds are in view pixels and include the vertical
     * spacing; height is the text content height only; lines and both line heights come from
     * measureText; columnSpan is set by layoutEntry.
     */
    private static class ScheduleEntry {
        final DayCell schedule;
        Rect bounds;
        int height;
        List<String> lines;
        int secondaryLineHeight;
        int lineHeight;
        boolean truncated;
        int columnSpan;

        public ScheduleEntry(@NonNull DayCell item) {
            schedule = Objects.requireNonNull(item);
            bounds = new Rect();
            lines = new ArrayList<>();
        }
    }
}
