/*
 * Draws a day's hour grid with timed events laid out on it or, for an all-day item, a header band
 * holding the title above a grid of hour rows. setData fixes the visible hour range and row count,
 * setEvents stores the timed events and positions them, and onDraw paints whichever mode setData
 * chose. Event layout needs the view's width, so setEvents runs it at once only after onLayout;
 * otherwise it is saved in pendingLayout and run by the next onLayout. Event rectangles are
 * computed in whole-day coordinates and then shifted by firstHour so they line up with the grid
 * rows. When the range needs more than five rows, a click toggles between five rows and the full
 * count.
 */
package cn.cynevik.calendar.android.schedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.calendar.event.CalendarEvent;

import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class DetailTimeViewV2 extends View implements View.OnClickListener {

    private Paint timePaint;
    private Paint gridPaint;
    private Paint eventPaint;
    private Paint nowLinePaint;
    private Paint backgroundPaint;
    private TextPaint allDayTextPaint;

    /**
     * Pixel height of one hour row; every vertical position, row spacing and the minimum event
     * height derive from it.
     */
    private int hourHeight;
    private int timeTextHeight;
    /**
     * Width reserved left of the grid for hour labels; grid lines and events start after it.
     */
    private float timeLabelWidth;
    private String title;
    private int allDayPadding;
    private int allDayTextSize;
    private int allDayMinTextSize;
    /**
     * Flipped by onClick; while false, only minLineCount rows are measured and drawn.
     */
    private boolean expanded;
    private boolean allDay;

    private int defaultEventColor;
    private int eventBackgroundColor;
    private int textColor;
    private int normalTextSize;
    private int smallTextSize;
    private int textHeight;
    private int smallTextHeight;
    private float eventPadding;

    /**
     * Layout work queued by setEvents while the view has no usable width; onLayout runs it and
     * clears it.
     */
    private @Nullable
    Runnable pendingLayout;
    /**
     * True from onLayout until the next onMeasure, meaning getWidth holds the width layoutEvents
     * needs.
     */
    private boolean laidOut;

    private final int minLineCount = 5;
    /**
     * Rows from firstHour to lastHour inclusive, never below minLineCount; set by setData.
     */
    private int lineCount = minLineCount;

    private RectF allDayRect = new RectF();

    /**
     * Hour shown on the top row, also subtracted by offsetEventsForScroll; the defaults 8 to 12
     * give exactly five rows.
     */
    private int firstHour = 8;
    private int lastHour = 12;

    private int startHour = -1;
    private int endHour = -1;
    private int startMinute = 0;
    private int endMinute = 0;

    private List<CalendarEvent> events = new ArrayList<>();

    /**
     * Reused by layoutEvents to split event times into hour and minute of day in the default time
     * zone.
     */
    private Calendar calendar = Calendar.getInstance();

    public DetailTimeViewV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Builds every paint and measured size once; colors are resolved from theme attributes of the
     * view's context.
     */
    private void initResources() {
        hourHeight = ActivityUtils.dpToPx(38);
        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextSize(ActivityUtils.dpToPx(12));
        timePaint.setColor(ThemeStyles.resolveAttribute(getContext(), R.attr.detailTimeLabelColor).data);

        allDayTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        allDayTextPaint.setTextSize(ActivityUtils.dpToPx(12));
        allDayTextPaint.setColor(ThemeStyles.resolveAttribute(getContext(), R.attr.detailTimeTextColor).data);

        backgroundPaint = new Paint();
        defaultEventColor = ThemeStyles.resolveAttribute(getContext(), R.attr.detailTimeEventColor).data;
        backgroundPaint.setColor(defaultEventColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        gridPaint = new Paint();
        gridPaint.setColor(ThemeStyles.resolveAttribute(getContext(), R.attr.detailTimeGridColor).data);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(ActivityUtils.dpToPxF(0.5f));

        nowLinePaint = new Paint();
        nowLinePaint.setColor(ThemeStyles.resolveAttribute(getContext(), R.attr.detailTimeNowLineColor).data);
        nowLinePaint.setStyle(Paint.Style.STROKE);
        nowLinePaint.setStrokeWidth(ActivityUtils.dpToPxF(2));

        // Sizes are measured from sample strings so label baselines can be centred on grid lines;
        // the label column adds 10dp of gap after an HH:MM label.
        Rect rect = new Rect();
        timePaint.getTextBounds("08:00", 0, 5, rect);
        timeTextHeight = rect.height();
        timeLabelWidth = rect.width() + ActivityUtils.dpToPx(10);

        allDayPadding = ActivityUtils.dpToPx(2);
        allDayTextSize = ActivityUtils.dpToPx(12);
        allDayMinTextSize = ActivityUtils.dpToPx(7);

        textColor = ThemeStyles.resolveAttribute(getContext(), R.attr.detailTimeTextColor).data;
        normalTextSize = ActivityUtils.dpToPx(12);
        smallTextSize = ActivityUtils.dpToPx(8);
        eventPadding = ActivityUtils.dpToPxF(2);

        eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eventPaint.setColor(textColor);
        eventPaint.setTextSize(normalTextSize);
        // Measures a two-character sample at both event text sizes; the heights place title
        // baselines just inside a rectangle's top edge.
        eventPaint.getTextBounds("内容", 0, 2, rect);
        textHeight = rect.height();
        eventPaint.setTextSize(smallTextSize);
        eventPaint.getTextBounds("内容", 0, 2, rect);
        smallTextHeight = rect.height();
    }

    /**
     * Rows to measure and draw: the full range when expanded, otherwise the minimum five.
     */
    private int getDrawLineCount() {
        return expanded ? lineCount : minLineCount;
    }

    private float minutesToPx(int minutes) {
        return hourHeight / 60F * minutes;
    }

    /**
     * The half-row offset puts hour 0 on the first grid line; with 38 px rows, 9:30 maps to 19 + 9
     * × 38 + 19 = 380.
     */
    private float timeToY(int hour, int minute) {
        return hourHeight / 2F + hour * hourHeight + hourHeight / 60F * minute;
    }

    /**
     * Comparisons are strict, so an event ending at 10:00 and one starting at 10:00 only touch and
     * do not overlap.
     */
    private boolean overlaps(RectF r1, RectF r2) {
        return r1.left < r2.right && r2.left < r1.right
                && r1.top < r2.bottom && r2.top < r1.bottom;
    }

    /**
     * Fifteen minutes is 900,000 ms; starts exactly fifteen minutes apart count as far apart.
     */
    private boolean startsFarApart(long start1, long start2) {
        return Math.abs(start1 - start2) >= 15 * 60 * 1000L;
    }

    // 只有与组内每个事件都重叠且开始时间相近时才可加入
    private boolean canJoinGroup(List<CalendarEvent> group, CalendarEvent event) {
        // An empty group accepts any event; otherwise the first member failing either test rejects
        // it.
        for (CalendarEvent e : group) {
            if (overlaps(e.getRect(), event.getRect()) && !startsFarApart(e.getStartTime(), event.getStartTime())) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * 事件视觉布局：计算每个事件的矩形，并按重叠关系分组、分列。
     */
    private void layoutEvents() {
        // Events span the area right of the label column; the 15-minute floor keeps tiny events
        // tall enough to show a title.
        float left = getPaddingLeft() + timeLabelWidth;
        float right = getWidth() - getPaddingRight();
        float minHeight = minutesToPx(15);

        // 1. 计算视觉矩形
        for (CalendarEvent event : events) {
            // Only hour and minute are read, so the date is ignored; an end hour below the start
            // hour is treated as running past midnight and cut at 24:00, e.g. 22:30–01:00 ends at
            // timeToY(24, 0).
            calendar.setTimeInMillis(event.getStartTime());
            int h1 = calendar.get(Calendar.HOUR_OF_DAY);
            int m1 = calendar.get(Calendar.MINUTE);
            calendar.setTimeInMillis(event.getEndTime());
            int h2 = calendar.get(Calendar.HOUR_OF_DAY);
            int m2 = calendar.get(Calendar.MINUTE);
            if (h2 < h1) {
                h2 = 24;
                m2 = 0;
            }
            float top = timeToY(h1, m1);
            float bottom = timeToY(h2, m2);
            event.getRect().set(left, top, right, bottom);
            if (event.getRect().height() < minHeight) {
                event.getRect().bottom = event.getRect().top + minHeight;
            }
        }

        // 2. 建无根组：重叠且开始时间相差不足 15min 的事件进入同一组
        List<CalendarEvent> rootParents = new ArrayList<>();
        // Each pair i < j that overlaps and starts under 15 minutes apart is joined: a shared list
        // is created on the first match, later matches join only if they fit every member.
        // rootParents takes the first member of each group plus each ungrouped event. Example: A
        // 9:00–10:00, B 9:05–9:50, C 9:30–11:00 gives group [A, B], while C starts 30 minutes
        // after A and stays alone, so rootParents is [A, C].
        int changeSize = events.size();
        for (int i = 0; i < changeSize; i++) {
            CalendarEvent event = events.get(i);
            for (int j = i + 1; j < changeSize; j++) {
                CalendarEvent target = events.get(j);
                if (overlaps(event.getRect(), target.getRect()) && !startsFarApart(event.getStartTime(), target.getStartTime())) {
                    if (!event.hasGroup()) {
                        List<CalendarEvent> parent = new ArrayList<>();
                        parent.add(event);
                        parent.add(target);
                        event.setGroup(parent);
                        target.setGroup(parent);
                    } else if (canJoinGroup(event.getGroup(), target)
                            && !event.getGroup().contains(target)) {
                        event.getGroup().add(target);
                        target.setGroup(event.getGroup());
                    }
                }
            }
            if (event.hasGroup()) {
                CalendarEvent first = event.getGroup().get(0);
                if (!rootParents.contains(first)) {
                    rootParents.add(first);
                }
            } else {
                rootParents.add(event);
            }
        }

        // 3. 为每组分配列号，组内成员同列
        int index = 0;
        for (CalendarEvent parent : rootParents) {
            parent.setColumn(index);
            if (parent.hasGroup()) {
                for (CalendarEvent child : parent.getGroup()) {
                    child.setColumn(index);
                }
            }
            index++;
        }

        // 4. 重叠且开始时间相差 ≥15min 的事件挂到前一事件下作为子事件
        for (int i = 0; i < changeSize; i++) {
            CalendarEvent p = events.get(i);
            for (int j = i + 1; j < changeSize; j++) {
                CalendarEvent c = events.get(j);
                if (overlaps(p.getRect(), c.getRect()) && startsFarApart(p.getStartTime(), c.getStartTime())) {
                    if (c.getParent() == null) {
                        c.setParent(p);
                        p.addChild(c);
                    } else if (c.getParent().getColumn() < p.getColumn()) {
                        c.getParent().removeChild(c);
                        c.setParent(p);
                        p.addChild(c);
                    } else if (c.getParent().hasChildren()) {
                        List<CalendarEvent> parentChildren = c.getParent().getChildren();
                        // Walks backwards so removing an item from this same list does not shift
                        // the indices still to be visited.
                        for (int k = parentChildren.size() - 1; k >= 0; k--) {
                            CalendarEvent item = parentChildren.get(k);
                            if (item.equals(c)) continue;
                            if (item.getColumn() == c.getColumn()
                                    && overlaps(item.getRect(), p.getRect())
                                    && startsFarApart(item.getStartTime(), p.getStartTime())) {
                                item.getParent().removeChild(item);
                                item.setParent(p);
                                p.addChild(item);
                            }
                        }
                    }
                }
            }
        }

        // 5. 子事件中同列的事件重新成组
        for (CalendarEvent parent : events) {
            if (parent.hasChildren()) {
                List<CalendarEvent> children = parent.getChildren();
                for (CalendarEvent child : children) {
                    child.setGroup(null);
                }
                for (int i = 0; i < children.size(); i++) {
                    CalendarEvent a = children.get(i);
                    for (int j = i + 1; j < children.size(); j++) {
                        CalendarEvent b = children.get(j);
                        if (a.getColumn() == b.getColumn()) {
                            if (!a.hasGroup()) {
                                List<CalendarEvent> group = new ArrayList<>();
                                group.add(a);
                                group.add(b);
                                a.setGroup(group);
                                b.setGroup(group);
                            } else if (canJoinGroup(a.getGroup(), b)
                                    && !a.getGroup().contains(b)) {
                                a.getGroup().add(b);
                                b.setGroup(a.getGroup());
                            }
                        }
                    }
                }
            }
        }

        // 6. 无父事件的组：组内成员均分整行宽度
        for (CalendarEvent event : events) {
            if (event.getParent() == null && event.hasGroup()) {
                List<CalendarEvent> children = event.getGroup();
                int columnSize = children.size();
                float width = (right - left) / columnSize;
                for (int m = 0; m < columnSize; m++) {
                    CalendarEvent target = children.get(m);
                    RectF rect = target.getRect();
                    rect.set(left + m * width, rect.top,
                            left + (m + 1) * width, rect.bottom);
                }
            }
        }

        // 7. 有根组：子事件占父宽度，有子级的子事件再分其子列
        for (CalendarEvent parent : events) {
            if (parent.hasChildren()) {
                for (CalendarEvent child : parent.getChildren()) {
                    if (child.hasGroup()) {
                        // 有孙：组内排序后均分子列
                        List<CalendarEvent> group = child.getGroup();
                        // Uses CalendarEvent's own ordering and reorders the shared list, which
                        // every member of the group sees.
                        Collections.sort(group);
                        int size = group.size();
                        float width = (parent.getRect().width() - eventPadding * 2) / size;
                        float cLeft = parent.getRect().left + eventPadding * 2;
                        for (int n = 0; n < size; n++) {
                            CalendarEvent target = group.get(n);
                            RectF r = target.getRect();
                            r.set(cLeft + n * width, r.top,
                                    cLeft + (n + 1) * width, r.bottom);
                        }
                    } else {
                        // 无孙：占满父列宽度
                        float cLeft = parent.getRect().left + eventPadding * 2;
                        float cRight = parent.getRect().right;
                        RectF r = child.getRect();
                        r.set(cLeft, r.top, cRight, r.bottom);
                    }
                }
            }
        }

        // 8. 标记短事件：时长 ≤ 15min，或首个子事件在 19min 内开始
        for (CalendarEvent event : events) {
            if ((event.getEndTime() - event.getStartTime()) <= 15 * 60 * 1000) {
                event.setShort(true);
            } else if (event.hasChildren()) {
                CalendarEvent child = event.getChildren().get(0);
                if ((child.getStartTime() - event.getStartTime()) <= 19 * 60 * 1000) {
                    event.setShort(true);
                }
            }
        }
    }

    /**
     * 滚动偏移：将全局坐标转换为视图坐标。
     */
    private void offsetEventsForScroll() {
        // Puts the firstHour row at hourHeight / 2, where drawTimeGrid draws its first line; with
        // firstHour 8 and 38 px rows, 9:30 moves from 380 to 76. It must run once per
        // layoutEvents, since each call shifts the rectangles again.
        int startTop = firstHour * hourHeight;
        for (CalendarEvent event : events) {
            event.getRect().top -= startTop;
            event.getRect().bottom -= startTop;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs deferred event layout once the view has its size, then clears it so it runs once.
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        if (pendingLayout != null) {
            pendingLayout.run();
            pendingLayout = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clearing laidOut makes setEvents calls arriving between measure and layout wait for the
        // new width. Height is forced exactly: 6.5 rows in all-day mode, fitting the header band
        // plus five rows at 2 to 6 row heights, otherwise one row per drawn line; the width spec
        // passes through unchanged.
        laidOut = false;
        int specWidth = widthMeasureSpec;
        int height = allDay ? (int) (hourHeight * 6.5) : hourHeight * getDrawLineCount();
        int specHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(specWidth, specHeight);
    }

    @Override
    public void onClick(View v) {
        // requestLayout is needed besides invalidate because the measured height depends on
        // expanded.
        expanded = !expanded;
        requestLayout();
        invalidate();
    }

    /**
     * All-day mode shows hours 0 to 24. A same-day range pads one hour each side, so 9:30–11:00
     * gives rows 8 to 12 and lineCount 5; a range ending on another day runs from an hour before
     * the start to 24. Only ranges needing more than five rows register the expanding click.
     */
    public void setData(long begin, long end, String title, boolean allDay) {
        this.title = title;
        this.allDay = allDay;
        if (allDay) {
            this.startHour = 0;
            this.endHour = 24;
            this.firstHour = 0;
            this.lastHour = 24;
            this.startMinute = 0;
            this.endMinute = 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.getTimeInMillis();
            if (DateUtils.isSameDay(begin, end)) {
                calendar.setTimeInMillis(begin);
                this.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                this.startMinute = calendar.get(Calendar.MINUTE);
                calendar.setTimeInMillis(end);
                this.endHour = calendar.get(Calendar.HOUR_OF_DAY);
                this.endMinute = calendar.get(Calendar.MINUTE);
                // A start at hour 0 would give −1, so the first row is clamped to 0.
                this.firstHour = this.startHour > 0 ? this.startHour - 1 : 0;
                this.lastHour = this.endHour < 24 ? this.endHour + 1 : 24;
            } else {
                calendar.setTimeInMillis(begin);
                this.startHour = calendar.get(Calendar.HOUR_OF_DAY);
                this.startMinute = calendar.get(Calendar.MINUTE);
                this.endHour = 24;
                this.endMinute = 0;
                this.firstHour = this.startHour > 0 ? this.startHour - 1 : 0;
                this.lastHour = 24;
            }
        }
        lineCount = lastHour - firstHour + 1;
        // Example: 7:00–18:00 gives rows 6 to 19, 14 rows; the all-day range gives 25 rows.
        lineCount = lineCount >= minLineCount ? lineCount : minLineCount;
        if (lineCount > minLineCount) {
            setOnClickListener(this);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Color 0 falls back to the theme event color; only RGB is kept, with alpha 25 of 255 for a
     * faint tint used as the all-day band's fill.
     */
    public void setEventColor(int color) {
        if (color == 0) {
            color = defaultEventColor;
        }
        eventBackgroundColor = Color.argb(25,
                Color.red(color),
                Color.green(color),
                Color.blue(color));
        invalidate();
    }

    /**
     * Copies the caller's non-all-day events into the internal list; null or empty clears it.
     * Layout runs now if the view has a width, otherwise it is deferred to onLayout, replacing any
     * earlier pending request.
     */
    public void setEvents(@Nullable List<CalendarEvent> events) {
        this.events.clear();
        if (events != null && !events.isEmpty()) {
            for (CalendarEvent event : events) {
                if (!event.isAllDay()) {
                    this.events.add(event);
                }
            }
        }
        if (laidOut) {
            layoutEvents();
            offsetEventsForScroll();
            postInvalidate();
        } else {
            pendingLayout = this::relayout;
        }
    }

    /**
     * The same sequence setEvents runs directly; postInvalidate schedules the redraw.
     */
    private void relayout() {
        layoutEvents();
        offsetEventsForScroll();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Timed events are drawn only in grid mode; all-day mode draws just the header and its
        // rows.
        if (allDay) {
            drawAllDayHeader(canvas);
        } else {
            drawTimeGrid(canvas);
        }
    }

    /**
     * Top to bottom: a full-width line at half a row, the title band from 0.5 to 1.5 rows with the
     * all-day label beside it, a thick line at 1.5 rows, then hour rows from 2 rows down labelled
     * from firstHour, which is 0 in this mode.
     */
    private void drawAllDayHeader(Canvas canvas) {
        float left = getPaddingLeft();
        float contentLeft = left + timeLabelWidth;
        float top = hourHeight * 2;
        float right = getWidth() - getPaddingRight();

        int lines = getDrawLineCount();
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(contentLeft, top, right, top, gridPaint);
            canvas.drawText(formatHour(firstHour + i), left, top + timeTextHeight / 2F, timePaint);
            top += hourHeight;
        }

        top = hourHeight / 2F;
        canvas.drawLine(left, top, right, top, gridPaint);
        // Centres the label within the width of a 00:00 label, with its baseline near the band's
        // middle at one row.
        canvas.drawText("全天", left + (timePaint.measureText("00:00") - timePaint.measureText("全天")) / 2F, hourHeight + timeTextHeight / 2F, timePaint);

        // Raised by half the stroke width so the thick line ends at the band's bottom edge instead
        // of straddling it.
        top = hourHeight * 1.5F - nowLinePaint.getStrokeWidth() / 2;
        canvas.drawLine(left, top, right, top, nowLinePaint);
        allDayRect.set(contentLeft, hourHeight / 2F, right, hourHeight * 1.5F);
        drawAllDayTitle(canvas);
    }

    /**
     * Fills the band with the tinted color, then wraps the title with StaticLayout to the band
     * width less allDayPadding on each side. The smaller size is used when the band is shorter
     * than one 1.2-spaced line; save and restore undo the clip and translate.
     */
    private void drawAllDayTitle(Canvas canvas) {
        backgroundPaint.setColor(eventBackgroundColor);
        canvas.drawRect(allDayRect, backgroundPaint);
        int width = (int) (allDayRect.width() - allDayPadding * 2);
        canvas.save();
        if (allDayRect.height() < allDayTextSize * 1.2F) {
            allDayTextPaint.setTextSize(allDayMinTextSize);
        } else {
            allDayTextPaint.setTextSize(allDayTextSize);
        }
        StaticLayout layout = new StaticLayout(this.title, allDayTextPaint,
                width, Layout.Alignment.ALIGN_NORMAL, 1.2F, 0.0F, true);
        canvas.clipRect(allDayRect);
        canvas.translate(allDayRect.left + allDayPadding, allDayRect.top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * The first line sits at half a row, matching timeToY; each label baseline is lowered by half
     * the text height to centre it on its line. Events come after the grid so they cover it.
     */
    private void drawTimeGrid(Canvas canvas) {
        float left = getPaddingLeft();
        float contentLeft = left + timeLabelWidth;
        float top = hourHeight / 2F;
        float right = getWidth() - getPaddingRight();

        int lines = getDrawLineCount();
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(contentLeft, top, right, top, gridPaint);
            canvas.drawText(formatHour(firstHour + i), left, top + timeTextHeight / 2F, timePaint);
            top += hourHeight;
        }

        drawEvents(canvas);
    }

    private void drawEvents(Canvas canvas) {
        // Draws in list order, so a later event covers an earlier one where their rectangles meet.
        for (CalendarEvent event : events) {
            drawEvent(canvas, event);
        }
    }

    /**
     * Skips rectangles under 1 px. Paints the fill, a bar eventPadding wide on the left, then
     * clips so long titles stop at the rectangle edge; short events use small text at the top,
     * others normal text one padding lower.
     */
    private void drawEvent(Canvas canvas, CalendarEvent event) {
        if (event.getRect().height() < 1) return;
        eventPaint.setColor(event.getBackgroundColor());
        canvas.drawRect(event.getRect(), eventPaint);
        eventPaint.setColor(event.getBarColor());
        canvas.drawRect(event.getRect().left, event.getRect().top,
                event.getRect().left + eventPadding, event.getRect().bottom, eventPaint);
        canvas.save();
        canvas.clipRect(event.getRect());
        eventPaint.setColor(textColor);
        if (event.isShort()) {
            eventPaint.setTextSize(smallTextSize);
            canvas.drawText(event.getTitle(),
                    event.getRect().left + eventPadding * 2,
                    event.getRect().top + smallTextHeight, eventPaint);
        } else {
            eventPaint.setTextSize(normalTextSize);
            canvas.drawText(event.getTitle(),
                    event.getRect().left + eventPadding * 2,
                    event.getRect().top + textHeight + eventPadding, eventPaint);
        }
        canvas.restore();
    }

    /**
     * Hours past 23 wrap, so row 24 at the bottom of a range reads 00:00; single digits get a
     * leading zero, e.g. 7 gives 07:00.
     */
    private String formatHour(int hour) {
        if (hour > 23) {
            hour = hour % 24;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(hour > 9 ? "" : "0").append(hour).append(":00");
        return sb.toString();
    }

}
