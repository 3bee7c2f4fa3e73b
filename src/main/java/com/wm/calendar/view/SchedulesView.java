/*
 * Draws one week of schedule entries in seven equal columns. Entries spanning several days become
 * bars stacked in a band at the top, and single-day entries are stacked per column below it under
 * a start-time label. setWeek fills the lists through loadWeek and requests layout. onMeasure
 * sizes the rows and the band, and onDraw lays everything out, recording each drawn rectangle in
 * rectSchedules so a tap maps back to its DayCell. When a column runs past the bottom, drawing
 * raises minHeight and requests a new layout.
 */
package com.wm.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wm.calendar.R2;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.ScheduleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SchedulesView extends View {

    /*是否绘制书籍信息*/
    private boolean drawBookInfos;
    private Calendar calendar;
    /**
     * Height of one time row. onMeasure computes it from the space left after the multi-day band,
     * divided by rowCount, and computeY scales gaps between groups by it.
     */
    private float cellHeight;
    /**
     * 顶部偏移
     */
    private float offsetY;
    /**
     * Lower bound for the measured height. drawDaySchedules raises it when a column needs more
     * room, so the next onMeasure grows the view.
     */
    private int minHeight;
    /**
     * 课程表网格高度
     */
    private int gridHeight;
    /**
     * Height of the multi-day band. onMeasure sets the fully stacked height, and
     * drawMultiDaySchedules shrinks it when bars share a row; single-day content and grid lines
     * start below it.
     */
    private int multiDayHeight;
    /**
     * 布局最大行数
     */
    private int rowCount;
    /**
     * Width of one weekday column: the view width divided by 7, truncated, so column i starts at i
     * * columnWidth.
     */
    private int columnWidth;
    /*课程及书籍信息映射数组*/
    private ArrayMap<Rect, DayCell> rectSchedules;
    /*单天课程列表*/
    private List<DayCell> daySchedules = new ArrayList<>();
    /*多天课程列表*/
    private List<DayCell> multiDaySchedules = new ArrayList<>();
    private OverflowListener overflowListener;
    /*按星期和开始时间分组*/
    private ArrayMap<Pair<Integer, Float>, List<DayCell>> scheduleGroups;
    /*每列上一组课程的开始时间*/
    private ArrayMap<Integer, Float> groupYs;
    /*每列绘制到的底部高度*/
    private int[] columnBottoms = new int[7];
    private Rect multiDayRect = new Rect();
    private Rect scheduleRect = new Rect();
    private float startHour;/*格式：x.a,x代表小时，.a代表分钟，分钟占比为 .00 ~ .59 即0~60*/
    /*多天课程绘制区域*/
    private Rect blockRect = new Rect();
    private Rect textRect = new Rect();
    private int touchSlop;

    private Paint paint;
    private Rect tempRect = new Rect();
    /**
     * Band height as measured, before drawMultiDaySchedules shrinks multiDayHeight. Each draw
     * starts from this value, so row merging is not applied twice.
     */
    private int remainingMultiDayHeight;
    /*单元格最大高度*/
    private float maxCellHeight;
    /*周课程信息*/
    private WeekRow week;
    /**
     * Result of the last overflow check in drawScheduleGroups, which updates it only when an
     * OverflowListener is set.
     */
    private boolean overflow;
    /*内容绘制到的最大底部位置*/
    private int contentBottom;
    /*每列占据的格子数*/
    private int[] dayStates;
    /*课程列表位置映射*/
    private ArrayMap<CalendarInfo, Rect> cellRects = new ArrayMap<>();

    private OnScheduleClickListener clickListener;
    /**
     * Rounded position of ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    private int downX;
    private int downY;
    private int dirtyFlags = 0;
    private static final int DIRTY_AT_ON_DRAW_FINISHED = 1;
    private static final int DIRTY_AT_ON_DRAWN_SCHEDULE = 1 << 1;
    /**
     * Total height of all time rows, rowCount * cellHeight. computeY divides pixel gaps by it to
     * get a fraction.
     */
    private int gridHeightPx;


    public SchedulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        calendar = Calendar.getInstance();
        rectSchedules = new ArrayMap<>();
        drawBookInfos = true;
        maxCellHeight = getDimen(R2.dimen.max_cell_height);
        // The touch slop is the system distance below which a finger movement still counts as a
        // tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * 设置周信息
     *
     * @param week 周课程信息
     */
    public void setWeek(WeekRow week) {
        // Rebuilds the entry lists, then requests layout so onMeasure resizes the rows for the new
        // data before the redraw.
        this.week = week;
        loadWeek(week);
        requestLayout();
        invalidate();
    }

    private void loadWeek(WeekRow week) {
        final List<DayCell> schedules = ScheduleUtils.collectSchedules(week, drawBookInfos);
        // Kind 3 (reminder days) and 4 (to-dos) show only while their display option is on.
        for (java.util.Iterator<DayCell> it = schedules.iterator(); it.hasNext(); ) {
            int kind = it.next().getKind();
            if ((kind == 3 && !drawReminderInfo) || (kind == 4 && !drawPlanInfo)) it.remove();
        }
        // With nothing to show, all counts reset, so onMeasure skips row sizing and onDraw paints
        // only the background and grid lines.
        if (schedules.size() == 0) {
            rowCount = 0;
            multiDayHeight = 0;
            remainingMultiDayHeight = 0;
            multiDaySchedules = new ArrayList<>();
            daySchedules = new ArrayList<>();
            return;
        }
        // The row count is one more than the span getTimeSpan reports, so a span of 8 gives 9
        // rows.
        rowCount = ScheduleUtils.getTimeSpan(schedules) + 1;
        multiDaySchedules = ScheduleUtils.getMultiDaySchedules(schedules);
        daySchedules = ScheduleUtils.getSingleDaySchedules(schedules);
        // When only multi-day entries exist, the grouping state below keeps its earlier values.
        // onDraw returns before reading it because daySchedules is empty.
        if (daySchedules.size() == 0) return;
        scheduleGroups = ScheduleUtils.sortSingleDaysSchedule(daySchedules);
        startHour = ScheduleUtils.getMinStartHourMinute(daySchedules);
        // Per-weekday counts, indexed 0 to 6, that computeY compares with 1.
        dayStates = ScheduleUtils.countPerWeekday(scheduleGroups);
    }

    public float getDimen(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * Scales by display density without rounding, so 0.5 dp on a density-3 screen gives 1.5 px.
     */
    public float dpToPx(float dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The height inside the vertical padding. Because columnWidth is truncated, up to 6 px at
        // the right edge fall outside every column.
        gridHeight = h - getPaddingBottom() - getPaddingTop();
        columnWidth = w / 7;
    }

    public boolean isOverflow() {
        return overflow;
    }

    /**
     * computation cell height and line height
     *
     * @param widthMeasureSpec  widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken as the height whatever its mode, but never less than minHeight.
        int measuredHeight = Math.max(minHeight, MeasureSpec.getSize(heightMeasureSpec));
        if (rowCount > 0) {
            multiDayHeight = 0;
            if (multiDaySchedules.size() > 0) {
                // The band is both paddings plus n bars and n - 1 gaps, so three bars take three
                // bar heights and two margins.
                multiDayHeight += getDimen(R2.dimen.multi_day_padding_bottom) + getDimen(R2.dimen.multi_day_padding_top);
                multiDayHeight += multiDaySchedules.size() * getDimen(R2.dimen.multi_day_height) + (multiDaySchedules.size() - 1) * getDimen(R2.dimen.multi_day_margin);
            }
            remainingMultiDayHeight = multiDayHeight;
            /*用整个布局的高度-多日课程高度，在进行剩余高度平均分*/
            cellHeight = (measuredHeight - offsetY - remainingMultiDayHeight) / rowCount;
            // Example with no top offset: a measured height of 1000, a band of 100 and 9 rows give
            // 100 per row. If the minimum row height were 120, rows become 120 and the measured
            // height grows to 120 * 9 + 100 = 1180.
            if (cellHeight < getDimen(R2.dimen.min_cell_height)) {
                /*如果cell高度小于最小高度，则重置行高为最小高度，此处测量高度为计算后的高度*/
                cellHeight = getDimen(R2.dimen.min_cell_height);
                measuredHeight = (int) (cellHeight * rowCount + offsetY + multiDayHeight);
            }
            /*计算过后高度 == rowCount * cellHeight*/
            gridHeightPx = (int) (cellHeight * rowCount);
        }
        dirtyFlags |= DIRTY_AT_ON_DRAW_FINISHED;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measuredHeight);
        // Hit rectangles from the last draw may not match the new size, so they are dropped until
        // onDraw records fresh ones.
        rectSchedules.clear();/*测量结束，清除课程位置映射*/
    }

    /**
     * draw every schedule item
     *
     * @param canvas current canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        dirtyFlags = DIRTY_AT_ON_DRAW_FINISHED;
        paint.setColor(getColor(R2.color.schedule_bg_color));
        float y = offsetY;
        int _multiDayHeight = multiDayHeight;

        // Per-draw state starts over here: hit rectangles, each column's last group time and each
        // column's filled bottom. drawGroup and computeY build on these as groups are drawn.
        rectSchedules.clear();

        if (groupYs != null) groupYs.clear();

        for (int i = 0; i < columnBottoms.length; i++) {
            columnBottoms[i] = 0;
        }
        multiDayRect.set(0, (int) offsetY, getWidth(), (int) (offsetY + multiDayHeight));
        paint.setColor(getColor(R2.color.schedule_bg_color));
        canvas.drawRect(multiDayRect, paint);
        // drawMultiDaySchedules may shrink multiDayRect.bottom when bars share a row, so
        // scheduleRect takes its top from the updated rectangle.
        drawMultiDaySchedules(canvas, multiDayRect);

        scheduleRect.set(0, multiDayRect.bottom, getWidth(), getHeight());
        // Without single-day entries, only the background and dividers are drawn, and
        // scheduleGroups is never read.
        if (daySchedules == null || daySchedules.isEmpty()) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(scheduleRect, paint);
            drawGridLines(canvas);
            return;
        }

        drawScheduleGroups(canvas, scheduleRect);
        /*Grid lines*/
        drawGridLines(canvas);
        dirtyFlags |= DIRTY_AT_ON_DRAWN_SCHEDULE;
    }

    private void drawGridLines(Canvas canvas) {
        paint.setColor(getColor(R2.color.schedule_bg_color));
        // A horizontal divider under the band, then six vertical dividers between the seven
        // columns, down to the bottom of the view.
        canvas.drawLine(0, offsetY + multiDayHeight, getWidth(), offsetY + multiDayHeight, paint);
        for (int i = 1; i < 7; i++) {
            int x = getWidth() / 7 * i;
            canvas.drawLine(x, offsetY + multiDayHeight, x, getHeight(), paint);
        }
    }

    /**
     * draw multi day schedules
     *
     * @param canvas current canvas
     * @param rect   area
     */
    private void drawMultiDaySchedules(Canvas canvas, Rect rect) {
        // Bars stack top-down from below the top padding. The local multiDayHeight starts from the
        // measured height and shrinks whenever a bar reuses the previous row.
        int y = (int) (rect.top + getDimen(R2.dimen.multi_day_padding_top));
        int multiDayHeight = remainingMultiDayHeight;
        int next = 0;

        for (int i = 0; i < multiDaySchedules.size(); i++) {
            DayCell day = multiDaySchedules.get(i);
            int start = day.getStart().getLevel();/*0~6*/
            int end = day.getEnd().getLevel();

            // next holds the previous bar's end column. Example: a bar ending on column 2 followed
            // by one starting on column 3 makes ++next equal 3, so y and the band height both drop
            // by one bar plus one margin.
            if (i > 0) {
                /*紧接上一条课程结束后开始的课程，放到上一条所在的行*/
                if (++next == start) {
                    y -= getDimen(R2.dimen.multi_day_height) + getDimen(R2.dimen.multi_day_margin);
                    multiDayHeight -= getDimen(R2.dimen.multi_day_height) + getDimen(R2.dimen.multi_day_margin);
                    // This writes into the caller's multiDayRect, which onDraw then uses as the
                    // top of the single-day area.
                    rect.bottom = rect.top + multiDayHeight;
                }
            }

            int itemBottom = (int) (y + getDimen(R2.dimen.multi_day_height));
            // A bar spans columns start through end inclusive, inset half a dp on each side so
            // neighbouring bars keep a visible gap.
            blockRect.set((int) (columnWidth * start + dpToPx(0.5f)), y, (int) (columnWidth * (end + 1) - dpToPx(0.5f)), itemBottom);
            drawMultiDayItem(canvas, blockRect, day);
            y = (int) (itemBottom + getDimen(R2.dimen.multi_day_margin));
            next = end;/*记录上条课程结束位置*/
        }
        // Publishes the shrunk height, so grid lines and single-day positions use the compacted
        // band.
        this.multiDayHeight = multiDayHeight;
    }

    /**
     * draw single multi-day schedule item
     *
     * @param canvas  current canvas
     * @param dayRect this schedule bound
     * @param day     schedule data model
     */
    private void drawMultiDayItem(Canvas canvas, Rect dayRect, DayCell day) {
        // A copy is stored because blockRect is reused for every bar.
        rectSchedules.put(new Rect(dayRect), day);/*记录多天课程映射坐标*/

        paint.setColor(day.getColor());
        canvas.drawRect(dayRect, paint);

        if (TextUtils.isEmpty(day.getLabel())) return;

        float textSize = getDimen(R2.dimen.schedule_text_size);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // dHeight is the distance from the vertical centre to a baseline that centres the glyph
        // box: half the ascent-to-descent height minus the descent.
        final float dHeight = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        final float baseLine = dayRect.centerY() + dHeight;

        final CharSequence text = day.getLabel();
        String shortText = text.toString();
        float leftRightPadding = getDimen(R2.dimen.multi_day_padding_left_right);
        float bottomPadding = getDimen(R2.dimen.multi_day_padding_bottom);
        int avgLines = (int) ((dayRect.width() - (leftRightPadding * 2)) / textSize);

        if (text.length() < avgLines) avgLines = text.length();

        paint.setColor(Color.WHITE);
        // Text is clipped to the bar minus its horizontal padding, so a label too long for the bar
        // is cut off rather than wrapped.
        textRect.set((int) (dayRect.left + leftRightPadding), dayRect.top, (int) (dayRect.right - leftRightPadding), dayRect.bottom);
        final int restoreCount = canvas.save();
        canvas.clipRect(textRect);
        canvas.drawText(shortText, 0, text.length(), textRect.left, baseLine, paint);
        canvas.restoreToCount(restoreCount);
    }

    /**
     * 绘制单日课程区域
     *
     * @param canvas       current canvas
     * @param scheduleRect area
     */
    private void drawScheduleGroups(Canvas canvas, Rect scheduleRect) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(scheduleRect, paint);

        // Groups are drawn in the map's iteration order. Each reads the columnBottoms and groupYs
        // left by earlier groups in the same column, so positions depend on that order.
        for (Map.Entry<Pair<Integer, Float>, List<DayCell>> group : scheduleGroups.entrySet()) {
            drawGroup(canvas, group);
        }

        if (overflowListener != null) {
            /*判断内容布局高度超过容器高度*/
            Resources resources = getResources();
            // The limit is the screen height minus the top offset, the band and the top bar.
            // contentBottom is the largest group top plus one week-row height recorded by
            // drawGroup.
            int maxHeight = (int) (resources.getDisplayMetrics().heightPixels - offsetY - multiDayHeight - getTopBarHeight());
            overflow = contentBottom > maxHeight;
            overflowListener.onOverflowChanged(overflow);
        }
    }

    /**
     * 绘制同一天同一开始时间的一组课程
     *
     * @param canvas current canvas
     * @param group  weekday and start time with its schedules
     */
    private void drawGroup(Canvas canvas, Map.Entry<Pair<Integer, Float>, List<DayCell>> group) {
        float startTimeOfGroup = group.getKey().second;
        List<DayCell> daySchedules = group.getValue();
        // A group with no entries or a negative start time is skipped and leaves no column state.
        if (daySchedules.isEmpty() || startTimeOfGroup < 0) return;
        int weekday = daySchedules.get(0).getStart().getLevel();
        int startX, endX;
        // Column bounds keep a 1 dp gap from the dividers: the first column is inset only on the
        // right, the last only on the left, and inner columns on both sides.
        if (weekday == 0) {
            startX = columnWidth * weekday;
            endX = (int) (startX + columnWidth - dpToPx(1));
        } else if (weekday == 6) {
            startX = (int) (columnWidth * weekday + dpToPx(1));
            endX = startX + columnWidth;
        } else {
            startX = (int) (columnWidth * weekday + dpToPx(1));
            endX = (int) (startX + columnWidth - dpToPx(1) * 2);
        }
        int colBottom = columnBottoms[weekday];
        // The initial top is proportional to time: the band bottom plus (group start minus
        // earliest start) rows plus a margin. Starts are in hour.minute form, so 9.30 minus 8.00
        // counts as 1.3 rows. computeY then adjusts this top against the column's content.
        int startY = (int) (offsetY + multiDayHeight + (startTimeOfGroup - startHour) * cellHeight + getDimen(R2.dimen.single_day_margin));
        startY = computeY(startTimeOfGroup, weekday, colBottom, startY);
        Resources resources = getResources();
        int maxHeight = (int) (resources.getDisplayMetrics().heightPixels - offsetY - multiDayHeight - getTopBarHeight());

        if (getWeekRowHeight() + startY > contentBottom) {
            contentBottom = getWeekRowHeight() + startY;
        }
        // The first time_cell_height pixels hold the start-time label, and drawDaySchedules stacks
        // entries under it using the same rect.
        int timeCellHeight = (int) getDimen(R2.dimen.time_cell_height);
        int _endY = startY + timeCellHeight;
        Rect group_rect = new Rect(startX, startY, endX, _endY);
        drawTimeLabel(canvas, group_rect, daySchedules.get(0).getStartHourMinute());
        drawDaySchedules(canvas, group_rect, daySchedules, weekday, startTimeOfGroup);
        if (groupYs == null) {
            groupYs = new ArrayMap<>();
        }
        // Recorded after drawing, so the next group in this column measures its time gap from this
        // start.
        groupYs.put(weekday, startTimeOfGroup);
    }

    /**
     * 计算课程时间线位置
     */
    private int computeY(float newStartHour, int weekday, int colBottom, int startY) {
        // lastH is the previous group's start in this column, or the earliest start overall for
        // the column's first group. diff is the hour.minute gap from lastH.
        float lastH = startHour;
        if (groupYs != null && groupYs.containsKey(weekday)) {
            lastH = groupYs.get(weekday);
        }
        Resources resources = getResources();
        int maxHeight = (int) (resources.getDisplayMetrics().heightPixels - offsetY - multiDayHeight - getTopBarHeight());

        float diff = hoursBetween(newStartHour, lastH);
        // Here the proportional top lies below the column's drawn content. For a column's first
        // group, the group at the earliest start is pinned to a fixed top margin. Other first
        // groups far down the screen are moved up, depending on dayStates and diff, with a top
        // more than half a screen down being halved.
        if (startY > colBottom) {
            int subHeight = startY - colBottom;
            float newHPx = maxHeight;
            float subHour = ((float) subHeight / gridHeightPx);
            if (colBottom == 0) {
                if (newStartHour == startHour) {
                    /*如果是第一个块，需要将顶部空出来显示*/
                    startY = (int) (offsetY + multiDayHeight + getDimen(R2.dimen.schedule_cell_init_margin_top));
                } else {
                    /*dayStates保存每一天占据的格子数*/
                    if (dayStates[weekday] == 1) {
                        if (subHeight > maxHeight) {
                            /*该天只占据一个格子时使用*/
                            startY = (int) (subHour * maxHeight - multiDayHeight - offsetY - cellHeight);
                        } else if (subHeight > maxHeight / 2) {
                            startY = (int) (startY / newHPx * newHPx / 2);
                        }
                    } else if (!(diff < 1)) {
                        if (subHeight > maxHeight) {
                            startY = (int) (offsetY + multiDayHeight + newHPx * subHour / 2);
                        } else if (subHeight > maxHeight / 2) {
                            startY = (int) (startY / newHPx * newHPx / 2);
                        }
                    }
                }
            } else {
                // Under existing content, a gap below one hour is scaled by diff / 60 * 100, so
                // 0.30 (30 minutes) places the group 0.5 rows below colBottom. Longer gaps add one
                // row plus 15% of a row for each further hour, so 3.00 gives 1.3 rows.
                if (diff < 1) {
                    startY = (int) (colBottom + ((diff / 60) * 100) * cellHeight);
                } else {
                    startY = (int) (cellHeight + ((diff - 1) * cellHeight * 0.15) + colBottom);
                }
            }
        } else {
            // The proportional top would overlap the column's content, so the group is placed
            // below colBottom. The rule is the same as above but adds 10% per extra hour, so a gap
            // of 3.00 gives 1.2 rows.
            if (diff < 1) {
                startY = (int) (colBottom + ((diff / 60) * 100) * cellHeight);
            } else {
                startY = (int) (cellHeight + ((diff - 1) * cellHeight * 0.1) + colBottom);
            }
        }
        return startY;
    }

    /**
     * 绘制单日课程数据
     *
     * @param canvas           current canvas
     * @param groupRect        time label bound, reused for each schedule
     * @param daySchedules     schedules of this group
     * @param weekday          column index
     * @param startHourOfGroup start time of this group
     */
    private void drawDaySchedules(Canvas canvas, Rect groupRect, List<DayCell> daySchedules, int weekday, float startHourOfGroup) {
        int _groupTop = groupRect.top;
        int _groupBottom = groupRect.bottom;
        int _groupFirstTop = groupRect.top;

        paint.setTextSize(getDimen(R2.dimen.schedule_content_text_size));
        for (int i = 0; i < daySchedules.size(); i++) {
            // Each entry starts where the previous rectangle ended, beginning with the bottom of
            // the time label, with a 2 dp gap between entries.
            groupRect.top = groupRect.bottom;
            if (i > 0) {
                dpToPx(2);
                groupRect.top += dpToPx(2);
            }

            DayCell daySchedule = daySchedules.get(i);

            String text = daySchedule.getLabel();
            float textWidth = paint.measureText(text);
            float margin = dpToPx(8);

            // An entry's height is its line count (at most 3) times the content line height, plus
            // 8 dp.
            int totalLines = countLines(groupRect, daySchedule);
            float contentHeight = totalLines * getDimen(R2.dimen.schedule_content_text_height) + margin;
            int groupHeight = (int) contentHeight;
            groupRect.bottom = groupRect.top + groupHeight;
            drawBookInfo(canvas, groupRect, daySchedule);
        }

        // When the stack runs past the view bottom, minHeight is raised and a new layout is
        // requested, so the next onMeasure grows the view. Otherwise the column bottom is saved so
        // computeY can place the next group below it.
        float needHeight = groupRect.bottom + getDimen(R2.dimen.schedule_cell_margin);
        if (needHeight > getHeight()) {
            minHeight = (int) needHeight;
            rectSchedules.clear();/*重新测量，清除课程位置映射*/
            requestLayout();
        } else {
            groupRect.top = _groupTop;
            columnBottoms[weekday] = (int) (groupRect.bottom + getDimen(R2.dimen.schedule_cell_margin));
        }
    }

    /*计算课程文字占据的行数，最多3行*/
    private int countLines(Rect groupRect, DayCell daySchedule) {
        // Breaks lines exactly as drawBookInfo does, so the box height matches the drawn text. A
        // line grows one char at a time until it no longer fits, and the char that overflowed
        // moves to the next line. At most three lines are counted, and an empty label counts as
        // one.
        int countLine = 0;
        float margin = dpToPx(1);
        char[] textArray = daySchedule.getLabel().toCharArray();
        int start = 0;

        while (countLine < 3 && start <= textArray.length) {
            int end = start;
            while (end <= textArray.length) {
                int count = end - start;
                float textWidth = paint.measureText(textArray, start, count);
                float maxWidth = groupRect.width() - margin * 2;
                if (textWidth < maxWidth && end != textArray.length) {
                    end++;
                    continue;
                }
                if (countLine != 2 || end != textArray.length) {
                    if (end == textArray.length && count == 1) {
                        countLine++;
                        return countLine > 3 ? 3 : countLine;
                    }
                    if (end == textArray.length && textWidth < maxWidth) {
                        countLine++;
                        return countLine > 3 ? 3 : countLine;
                    }
                    end--;
                }
                countLine++;
                start = end;
                break;
            }
        }
        return countLine > 3 ? 3 : countLine;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Clears the draw-progress flags whenever layout is requested, including from
        // drawDaySchedules.
        dirtyFlags = 0;
    }

    /**
     * 绘制每条课程
     *
     * @param canvas      current canvas
     * @param groupRect   this schedule bound
     * @param daySchedule schedule data model
     */
    private void drawBookInfo(Canvas canvas, Rect groupRect, DayCell daySchedule) {
        // A copy is stored because the same groupRect is reused for every entry in the group.
        rectSchedules.put(new Rect(groupRect), daySchedule);/*记录课程映射坐标*/

        float textSize = getDimen(R2.dimen.schedule_content_text_size);
        int scheduleColor = daySchedule.getColor();
        // A colour of 0 falls back to gray.
        scheduleColor = scheduleColor == 0 ? Color.GRAY : scheduleColor;
        paint.setColor(scheduleColor);
        paint.setTextSize(textSize);
        float bottomHeight = dpToPx(2);
        // Kind 1 entries are filled blocks with white text. Other kinds get only a 2 dp coloured
        // bar along the bottom, with text in book_info_text_color.
        if (daySchedule.getKind() == 1) {
            canvas.drawRect(groupRect, paint);
            paint.setColor(Color.WHITE);
        } else {
            canvas.drawRect(groupRect.left, groupRect.bottom - bottomHeight, groupRect.right, groupRect.bottom, paint);
            paint.setColor(ContextCompat.getColor(getContext(), R2.color.book_info_text_color));
        }
        /*draw text line to line*/
        float margin = dpToPx(1);
        float lineSpace = dpToPx(4);
        char[] textArray = daySchedule.getLabel().toCharArray();
        int start = 0;
        float x = groupRect.left + margin;
        // The first baseline sits one text size plus 4 dp below the top (a 1 dp margin plus 3 dp).
        // Each further line moves down by the text size plus 4 dp.
        int baseLine = (int) (groupRect.top + margin + textSize + dpToPx(3));
        int spaceLine = (int) (textSize + lineSpace);

        int line = 0;
        // Uses the same breaking rules as countLines and draws each line as soon as it is found;
        // text past the third line is not drawn.
        while (line < 3 && start <= textArray.length) {
            int end = start;
            while (end <= textArray.length) {
                int count = end - start;
                float textWidth = paint.measureText(textArray, start, count);
                float maxWidth = groupRect.width() - margin * 2;
                if (textWidth < maxWidth && end != textArray.length) {
                    end++;
                    continue;
                }
                if (line == 2 && end == textArray.length) {
                    /*第三行且已到文字末尾*/
                    canvas.drawText(daySchedule.getLabel(), start, end, x, baseLine, paint);
                    start = end;
                } else if (end != textArray.length || count != 1) {
                    if (end == textArray.length && textWidth < maxWidth) {
                        canvas.drawText(daySchedule.getLabel(), start, end, x, baseLine, paint);
                        return;
                    }
                    end--;
                    canvas.drawText(daySchedule.getLabel(), start, end, x, baseLine, paint);
                    start = end;
                } else {
                    canvas.drawText(daySchedule.getLabel(), start, end, x, baseLine, paint);
                    start = end;
                }
                line++;
                baseLine += spaceLine;
                break;
            }
        }
    }

    private void drawTimeLabel(Canvas canvas, Rect groupRect, float startHourMinute) {
        // Builds the clock string from the float's decimal text. 9.5 splits into 9 and 5, the
        // one-digit minute is padded to 50, and the result is 9:50; 9.0 gives 9:00.
        String timeStr = String.valueOf(startHourMinute);
        String[] split = timeStr.split("\\.");
        if (split.length == 0) {
            timeStr += ":00";
        } else {
            timeStr = split[0];
            String second = split[1];
            second = second.length() == 2 ? second : second + "0";
            timeStr += ":" + second;
        }
        paint.setTextSize(getDimen(R2.dimen.schedule_cell_time_size));
        paint.setColor(getColor(R2.color.schedule_time_color));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        final float dHeight = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        final float baseLine = groupRect.centerY() + dHeight;
        canvas.drawText(timeStr, groupRect.left + dpToPx(3), baseLine, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps receiving the gesture through ACTION_UP.
        // A tap is reported only when the finger moved less than the touch slop on both axes.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = (int) (event.getY() + 0.5f);
                downX = (int) (event.getX() + 0.5f);
                break;
            }
            case MotionEvent.ACTION_UP: {
                final float offsetX = event.getX() + 0.5f - downX;
                final float offsetY = event.getY() + 0.5f - downY;
                if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop) {
                    dispatchClick((int) event.getX(), (int) event.getY());
                }
                break;
            }
        }
        return true;
    }

    private int getTopBarHeight() {
        // Precondition: the context must be an Activity whose layout contains top_root; otherwise
        // the cast or the height lookup throws.
        return ((Activity) getContext()).findViewById(R2.id.top_root).getHeight();
    }

    private int getWeekRowHeight() {
        return getResources().getDimensionPixelSize(R2.dimen.week_row_height);
    }

    /**
     * @param x 触摸坐标
     * @param y 触摸坐标
     */
    private void dispatchClick(int x, int y) {
        // Every stored rectangle that contains the point is reported, so overlapping entries each
        // trigger a callback. The rectangles reflect the most recent draw.
        for (Map.Entry<Rect, DayCell> pair : rectSchedules.entrySet()) {
            if (pair.getKey().contains(x, y)) {
                if (clickListener != null) clickListener.onScheduleClick(pair.getValue());
            }
        }
    }

    public void setCallback(OverflowListener overflowListener) {
        // drawScheduleGroups computes overflow only while this listener is set.
        this.overflowListener = overflowListener;
    }

    public void setOnScheduleClickListener(OnScheduleClickListener listener) {
        this.clickListener = listener;
    }

    public interface OverflowListener {
        void onOverflowChanged(boolean overflow);
    }

    public void setDrawBookInfos(boolean drawBookInfos) {
        // Read only by loadWeek, so it must be set before setWeek to take effect; the same holds
        // for the reminder and plan switches below.
        this.drawBookInfos = drawBookInfos;
    }

    // ---- Used by the week agenda pager (WeekSchedulePagerAdapter) ----

    private boolean drawReminderInfo = true;
    private boolean drawPlanInfo = true;

    public void setDrawReminderInfo(boolean drawReminderInfo) {
        this.drawReminderInfo = drawReminderInfo;
    }

    public void setDrawPlanInfo(boolean drawPlanInfo) {
        this.drawPlanInfo = drawPlanInfo;
    }

    /** Whether the last draw ran past the screen (what the overflow listener was told). */
    public boolean hasOverflow() {
        return overflow;
    }

    /*格式：x.y 其中 x表示小时 y表示分钟
    * 与整形值比较计算，减去可获取中间小时差*/
    public float hoursBetween(float startHour, float endHour) {
        // Subtracts two hour.minute values with a clock-style borrow. For 10.15 minus 9.45, hours
        // are 1 and minutes 15 - 45, so the borrow gives hours 0 and minutes 75 - 45 = 30,
        // returned as 0.30. Minutes come from the hundredths, so float rounding can leave them
        // slightly off whole numbers.
        int startWholeHours = (int) startHour;
        int endWholeHours = (int) endHour;
        int hours = startWholeHours - endWholeHours;
        float startMinute = ((100 * startHour) % 100);
        float endMinute = ((100 * endHour) % 100);
        if (startMinute < endMinute) {
            hours--;
            startMinute += 60;
        }
        float minute = startMinute - endMinute;
        return hours + minute / 100;
    }

    public interface OnScheduleClickListener {
        void onScheduleClick(DayCell go);
    }
}
