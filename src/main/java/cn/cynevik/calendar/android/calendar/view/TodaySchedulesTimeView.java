/*
 * Renders one day as a vertical 24-hour timeline and lets the user create schedules or move
 * existing timed events by touch. updateEvents sets the day start (dateMs) and the event list, and
 * every pixel-to-time conversion depends on it. layoutEventBlocks turns events into rectangles:
 * events that start close together share the width side by side, and later-starting events nest
 * inside earlier ones. Touch input drives a single editable block (blockRect with
 * startTime/endTime) through dragMode. A tap shows a one-hour block with resize handles. A long
 * press drags a new block or an existing event, and release either opens the add screen or commits
 * the time and notifies EventTimeChangeListener.
 */
package cn.cynevik.calendar.android.calendar.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.cynevik.calendar.android.calendar.event.CalendarEvent;
import cn.cynevik.calendar.android.calendar.event.SubscriptEventPair;


import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment;

import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.CalendarColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import cn.cynevik.calendar.android.plan.entity.Plan;

/**
 * 待办和日程视图
 */
public class TodaySchedulesTimeView extends View {

    /**
     * Colours are read once in the constructor and stay fixed for the view's lifetime.
     */
    private final int hourTextColor;
    private final int lineColor;
    private final int nowLineColor;
    private final int eventTextColor;
    private final int defaultBlockColor;
    private final int selectionTimeColor;
    private final int blockTextColor;
    /**
     * Reused for each draw of the now-line triangle so onDraw does not allocate.
     */
    private final Path markerPath = new Path();
    /**
     * Holds only non-all-day events, kept sorted by start time; both drawing order and hit-test
     * priority depend on this order.
     */
    private final List<CalendarEvent> events = new ArrayList<>();
    /**
     * Scratch calendar for extracting hour and minute in layoutEventBlocks.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Rect viewportBounds = new Rect();
    /**
     * The editable block in view pixels; its top and bottom map to startTime/endTime through
     * timelineTop and snapStep.
     */
    private final Rect blockRect = new Rect();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Rect visibleRect = new Rect();
    /**
     * Square touch target centred on the block's top edge at its right side; it resizes the start
     * time.
     */
    private final Rect startHandleRect = new Rect();
    /**
     * Square touch target centred on the block's bottom edge at its left side; it resizes the end
     * time.
     */
    private final Rect endHandleRect = new Rect();
    private final Rect tmpRect = new Rect();
    /**
     * CLEAR mode punches transparent holes in the offscreen layer around each handle ring.
     */
    private final Xfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private final int touchSlop;
    /**
     * Set only until the first onDraw, which scrolls the container so the current time is centred.
     */
    private boolean firstDraw = true;
    private boolean blockVisible = false;
    private boolean drawTimeLineNow;
    /**
     * Becomes true once a move exceeds touchSlop; after that dy is measured from the previous move
     * instead of from the down point.
     */
    private boolean dragging;
    /**
     * True only for a block created by a tap; a long press or a block move turns it off, and
     * handles are hit-tested and drawn only while it is set.
     */
    private boolean handlesVisible;
    /**
     * Cleared in onMeasure and set in onLayout, so event layout waits until the view has a real
     * width.
     */
    private boolean laidOut;

    /**
     * Captured once in initDimensions and never refreshed, so the now line and the initial scroll
     * reflect construction time.
     */
    private int currentHour;
    private int currentMinute;
    /**
     * Distance from the finger to blockRect.top when a drag starts, so the block keeps its grab
     * point instead of jumping its top to the finger.
     */
    private int dragOffset;
    private int hourHeight;
    private int eraseMargin;
    private int strokeWidth;
    private int handleRadius;
    private int handleSize;
    private int handleRightInset;
    private int handleLeftInset;
    private int timeLabelHeight;
    private int titleTextSize;
    private int shortTitleTextSize;
    private int shortTitleTextHeight;
    /**
     * timelineTop is the y of 00:00 (half an hour of padding) and timelineBottom the y of 24:00.
     */
    private int timelineTop;
    private int timelineBottom;
    private int titleTextHeight;
    private int blockColor;
    /**
     * Pixel height of 15 minutes; every drag snaps to multiples of it, and times are derived as
     * (pixels / snapStep) * 15 minutes.
     */
    private int snapStep;
    private int downY;
    private int downX;
    private int lastY;
    private long startTime;
    private long endTime;
    /**
     * Times the edited event had before the last commit; revertEditingTimes restores them.
     */
    private long oldStartTime;
    private long oldEndTime;
    /**
     * Midnight of the displayed day; block times are offsets from it.
     */
    private long dateMs;
    private float timeColumnWidth;
    private float lineWidth;
    /**
     * Width of the coloured stripe on each event; twice this value is the text inset and the
     * indent for nested events.
     */
    private float accentWidth;
    private Paint shapePaint;
    private Paint textPaint;
    private Paint hourTextPaint;
    @Nullable
    private EventTimeChangeListener eventTimeChangeListener;
    @Nullable
    private Runnable layoutCallback;
    @Nullable
    private ScrollView scrollView;
    /**
     * The event being dragged in MODIFY_EVENT_TIME; it is cleared on every ACTION_DOWN.
     */
    @Nullable
    private CalendarEvent editingEvent = null;
    /**
     * The pending long-press runnable; onActionUp also reads its triggered flag to tell a long
     * press from a tap.
     */
    @Nullable
    private LongPressTask longPressTask;
    private DragMode dragMode = DragMode.NONE;
    private String blockTitle;

    public TodaySchedulesTimeView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TodaySchedulesTimeView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    @TargetApi(21)
    public TodaySchedulesTimeView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Reads the styleable by index; each getColor falls back to a fixed colour constant when
        // the attribute is absent.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.TodaySchedulesTimeView);
        hourTextColor = obtainStyledAttributes.getColor(5, -10066330);
        lineColor = obtainStyledAttributes.getColor(3, 687865856);
        nowLineColor = obtainStyledAttributes.getColor(4, -42663);
        eventTextColor = obtainStyledAttributes.getColor(2, -16777216);
        defaultBlockColor = CalendarColorUtils.getColor(0);
        this.blockColor = defaultBlockColor;
        // Block time labels reuse the now-line colour.
        selectionTimeColor = nowLineColor;
        blockTextColor = -1;
        obtainStyledAttributes.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Must run after the colours are assigned, because the paints created there take
        // hourTextColor and eventTextColor.
        initDimensions();
    }

    /**
     * Handle and block hit tests always fail while no block is shown, so stale rectangles from a
     * hidden block cannot capture touches.
     */
    private boolean isInEndHandle(int x, int y) {
        if (!blockVisible) {
            return false;
        }
        return endHandleRect.contains(x, y);
    }

    private boolean isInStartHandle(int x, int y) {
        if (!blockVisible) {
            return false;
        }
        return startHandleRect.contains(x, y);
    }

    private boolean isInCreateArea(int x, int y) {
        if (!blockVisible) {
            return false;
        }
        return blockRect.contains(x, y);
    }

    /**
     * ACTION_CANCEL means the parent took the gesture, so the block is dropped, any pending long
     * press is unscheduled and the drag mode is reset.
     */
    private void cancelGesture() {
        hideBlock();
        removeCallbacks(longPressTask);
        resetDragState();
    }

    /**
     * Priority is block first, then event, then empty space. Because the block test comes first, a
     * tap inside a visible block creates a schedule even when an event lies underneath.
     */
    private void handleTap(int x, int y) {
        // 点在编辑块内 → 新建日程
        if (blockVisible && blockRect.contains(x, y)) {
            createSchedule();
            return;
        }
        CalendarEvent event = findEventAt(x, y);
        if (event != null) {
            handleEventTap(event);
            return;
        }

        startCreateAt(y);
    }

    /**
     * While a block is shown, tapping an event only dismisses the block; a second tap then opens
     * the event.
     */
    private void handleEventTap(CalendarEvent event) {
        // 已有编辑块时点击事件则关闭编辑块
        if (blockVisible) {
            hideBlock();
            return;
        }
        openEvent(event);
    }

    private void createSchedule() {
        ScheduleAddActivity.start(getContext(), startTime, endTime);
        hideBlock();
    }

    /**
     * A tap on empty space while a block is shown only hides it; otherwise a one-hour block with
     * handles appears and the container scrolls it and its time labels fully into view.
     */
    private void startCreateAt(int y) {
        if (blockVisible) {
            hideBlock();
            return;
        }
        handlesVisible = true;
        beginBlock(y, "再次点击新建日程");

        int outsideSize = getTimeBlockOutsideSize();
        if (outsideSize != 0) {
            smoothScrollBy(outsideSize);
        }
    }

    /**
     * Pressing on a handle or on the block body selects a drag mode right away and stops the
     * parent from intercepting. Otherwise a long press is scheduled. Returning true keeps the rest
     * of the gesture coming to this view.
     */
    private boolean onActionDown(MotionEvent event) {
        downX = (int) event.getX();

        downY = (int) event.getY();
        lastY = (int) event.getY();

        longPressTask = null;
        editingEvent = null;

        resetDragState();

        dragMode = hitTest(downX, downY);
        if (hasDragMode()) {
            requestParentNoIntercept();
        }
        // When the press lands on the block body, this records the grab offset so a following move
        // drags the block from that point.
        updateCreateOffset(event);

        // 只有“空闲”状态才允许启动长按
        if (isIdle()) {
            longPressTask = new LongPressTask((int) event.getX(), (int) event.getY());
            postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
        }
        return true;
    }

    private boolean hasDragMode() {
        return dragMode != DragMode.NONE;
    }

    private boolean isIdle() {
        return dragMode == DragMode.NONE;
    }

    /**
     * 调整左下角手柄（结束时间）将会触发此方法
     *
     * @param y  y坐标
     * @param dy 位移
     */
    private void resizeBottom(int y, int dy) {
        // Snaps the finger down to the 15-minute grid. Example with hourHeight 144px (timelineTop
        // 72, snapStep 36): y=200 gives 128 % 36 = 20, so rawBottom=180, endTime = dateMs + 3*15
        // min = 00:45. Above timelineTop the Java remainder is negative, so snapping moves toward
        // timelineTop.
        int rawBottom = y - (y - timelineTop) % snapStep;
        // 跨过开始 → 转为拖顶
        if (rawBottom < blockRect.top) {
            // The finger passed above the start, so the block collapses to zero height and the
            // gesture continues as a start-time drag.
            blockRect.bottom = blockRect.top;
            endTime = startTime;
            dragMode = DragMode.MODIFY_START_TIME;
            resizeTop(y, dy);
            return;
        }
        // Keeps the block at least one step tall and no lower than 24:00.
        blockRect.bottom = Math.max(blockRect.top + snapStep, Math.min(timelineBottom, rawBottom));
        endTime = dateMs + ((blockRect.bottom - timelineTop) / snapStep) * 15 * 60 * 1000L;
        updateHandleRects();
        // dy is passed as the scroll distance, so the container follows the finger while the edge
        // is near the viewport edge.
        if (shouldAutoScroll(dy)) {
            smoothScrollBy(dy);
        }
        invalidate();
    }

    /**
     * 移动编辑块将会触发此方法
     *
     * @param y  y坐标
     * @param dy 位移
     */
    private void moveBlock(int y, int dy) {
        // Handles are hidden while the whole block moves, and they are not shown again after the
        // drag.
        handlesVisible = false;
        if (dragMode == DragMode.CREATE_SCHEDULE) {
            blockTitle = "抬起手指新建日程";
        }

        int top = y - dragOffset;
        // Snaps the block's top to the 15-minute grid, using the same floor rule as resizeBottom.
        int snappedTop = top - (top - timelineTop) % snapStep;
        int height = blockRect.height();

        // Clamps the block so its full height stays between 00:00 and 24:00.
        blockRect.top = Math.min(timelineBottom - height, Math.max(timelineTop, snappedTop));
        blockRect.bottom = blockRect.top + height;

        // Only the start is re-derived from pixels and the end keeps the previous duration, so a
        // dragged event that started off-grid lands on the grid with its length kept.
        long duration = endTime - startTime;
        startTime = dateMs + ((blockRect.top - timelineTop) / snapStep) * 15 * 60 * 1000L;
        endTime = startTime + duration;
        if (shouldAutoScroll(dy)) {
            smoothScrollBy(dy);
        }
        invalidate();
    }

    /**
     * 调整右上角手柄（开始时间）将会触发此方法
     *
     * @param y  y坐标
     * @param dy 位移
     */
    private void resizeTop(int y, int dy) {
        // Mirror of resizeBottom: snap to the grid, and if the finger crosses below the bottom,
        // switch to an end-time drag.
        int snappedTop = y - (y - timelineTop) % snapStep;
        // 跨过结束 → 转为拖底
        if (snappedTop > blockRect.bottom) {
            blockRect.top = blockRect.bottom;
            startTime = endTime;
            dragMode = DragMode.MODIFY_END_TIME;
            resizeBottom(y, dy);
            return;
        }
        // The start stays at least one step above the bottom and not above 00:00.
        blockRect.top = Math.min(blockRect.bottom - snapStep, Math.max(timelineTop, snappedTop));
        startTime = dateMs + ((blockRect.top - timelineTop) / snapStep) * 15 * 60 * 1000L;
        updateHandleRects();
        if (shouldAutoScroll(dy)) {
            smoothScrollBy(dy);
        }
        invalidate();
    }

    /**
     * Runs on the UI thread through postDelayed once the long-press timeout passes without a
     * release.
     */
    private void onLongPress(int x, int y) {

        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        handlesVisible = false;
        // Without a listener, a long press only gives haptic feedback; neither creating nor
        // editing begins.
        if (eventTimeChangeListener == null) {
            return;
        }
        CalendarEvent target = findEventAt(x, y);
        // Shows a short type label for subscription, plan and reminder events; schedules get no
        // toast.
        showUnsupportedToast(target);

        if (target == null) {
            beginCreate(y);
            return;
        }
        // The listener decides which events may be retimed; a refused event gets no block.
        if (!eventTimeChangeListener.canChangeTime(target)) {
            return;
        }
        startEditEvent(y, target);
    }

    private void startEditEvent(int y, CalendarEvent event) {
        // The block copies the event's rectangle and exact times, so the first move is measured
        // from the event's real position.
        showEventBlock(event);
        dragMode = DragMode.MODIFY_EVENT_TIME;
        editingEvent = event;
        dragOffset = y - blockRect.top;
        requestParentNoIntercept();
    }

    private void beginCreate(int y) {
        beginBlock(y, "抬起手指新建日程");
        dragMode = DragMode.CREATE_SCHEDULE;
        dragOffset = y - blockRect.top;
        requestParentNoIntercept();
    }

    /**
     * Before dragging starts, movement under touchSlop is ignored. With dragMode NONE no branch
     * below runs, so the motion is left to the parent's scrolling.
     */
    private boolean onActionMove(MotionEvent event) {
        int y = (int) event.getY();
        int dy = (int) (
                dragging
                        ? event.getY() - lastY
                        : event.getY() - downY
        );
        if (!dragging && Math.abs(dy) < touchSlop)
            return true;
        dragging = true;
        if (hasDragMode()) {
            removeCallbacks(longPressTask);
        }

        if (isModifyingStartTime()) {
            resizeTop(y, dy);
        } else if (isModifyingEndTime()) {
            resizeBottom(y, dy);
        } else if (isMovingBlock()) {
            moveBlock(y, dy);
        }
        lastY = (int) event.getY();
        return true;
    }

    private boolean isModifyingEndTime() {
        return dragMode == DragMode.MODIFY_END_TIME;
    }

    /**
     * Creating a schedule and retiming an event both translate the whole block rather than one
     * edge.
     */
    private boolean isMovingBlock() {
        return dragMode == DragMode.CREATE_SCHEDULE || dragMode == DragMode.MODIFY_EVENT_TIME;
    }

    private boolean isModifyingStartTime() {
        return dragMode == DragMode.MODIFY_START_TIME;
    }

    /**
     * Only release ends a retime or a long-press creation; release after dragging a handle keeps
     * the block on screen for another tap.
     */
    private boolean onActionUp() {
        removeCallbacks(longPressTask);
        // 情况 1：正在拖拽事件 → 提交时间修改
        if (dragMode == DragMode.MODIFY_EVENT_TIME) {
            commitEventTime();
            hideBlock();
            resetDragState();
            return true;
        }
        // 情况 2：正在创建日程 → 打开添加页
        if (dragMode == DragMode.CREATE_SCHEDULE) {
            ScheduleAddActivity.start(getContext(), startTime, endTime);
            hideBlock();
            resetDragState();
            return true;
        }
        // 情况 3：拖的是起点 / 终点（不做任何操作）
        if (dragMode != DragMode.NONE) {
            resetDragState();
            return true;
        }
        // 情况 4：dragMode == NONE
        resetDragState();
        // 长按已触发 → UP 只是结束
        if (longPressTask != null && longPressTask.triggered) {
            return true;
        }
        // 其它情况，走统一处理
        handleTap(downX, downY);
        return true;
    }

    private void requestParentNoIntercept() {
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Each event's previous layout state is cleared before sorting. Collections.sort is stable, so
     * events with equal start times keep their input order.
     */
    private void resortEvents() {
        for (CalendarEvent event : this.events) {
            event.resetLayout();
        }
        Collections.sort(this.events, (a, b) -> compareByStart(a, b));
    }

    /**
     * 平滑滚动
     *
     * @param dy 位移
     */
    private void smoothScrollBy(int dy) {
        // Auto-scrolling needs setScrollView; without it, drags near the edge do not scroll.
        if (scrollView == null) {
            return;
        }
        scrollView.smoothScrollBy(0, dy);
    }

    /*
     * 布局和排序
     * */

    private void layoutEventBlocks() {
        // Computes every event rectangle in eight passes: vertical placement, grouping of
        // near-simultaneous overlaps, group ordinals, nesting of later events inside earlier ones,
        // regrouping of nested children, then horizontal layout of top-level groups, then nested
        // children, and finally compact-title flags. The passes rely on events being sorted by
        // start time.
        float startX = getPaddingLeft() + timeColumnWidth;
        float endX = getWidth() - getPaddingRight();
        float minHeight = minutesToPixels(15);
        int startHour;
        int startMinute;
        int endHour;
        int endMinute;
        for (CalendarEvent event : events) {
            calendar.setTimeInMillis(event.getStartTime());
            startHour = calendar.get(Calendar.HOUR_OF_DAY);
            startMinute = calendar.get(Calendar.MINUTE);
            calendar.setTimeInMillis(event.getEndTime());
            endHour = calendar.get(Calendar.HOUR_OF_DAY);
            endMinute = calendar.get(Calendar.MINUTE);
            // Only hour and minute are used, so an end that falls on a later day reads as an
            // earlier hour; this clips the event at 24:00.
            if (endHour < startHour) {
                endHour = 24;
                endMinute = 0;
            }
            // Example with hourHeight 144px: 09:30 maps to 72 + 9*144 + 2.4*30 = 1440.
            event.getRect().set(startX, hourMinuteToY(startHour, startMinute), endX, hourMinuteToY(endHour, endMinute));
            // Anything shorter than 15 minutes is stretched to 15 minutes of height so it stays
            // visible and tappable.
            if (event.getRect().height() < minHeight) {
                event.getRect().bottom = event.getRect().top + minHeight;
            }
        }
        List<CalendarEvent> groupHeads = new ArrayList<>();
        CalendarEvent subEvent;
        int subCount = events.size();
        for (int i1 = 0; i1 < events.size(); i1++) {
            CalendarEvent mainEvent = events.get(i1);
            for (int i2 = i1 + 1; i2 < subCount; i2++) {
                subEvent = events.get(i2);
                // Two events share a side-by-side group when they overlap and start less than 15
                // minutes apart. Edges that only touch (09:00-10:00 and 10:00-11:00) do not
                // overlap under rectsIntersect.
                if (rectsIntersect(mainEvent.getRect(), subEvent.getRect()) && !isFarApart(mainEvent.getStartTime(), subEvent.getStartTime())) {
                    if (!mainEvent.hasGroup()) {
                        List<CalendarEvent> group = new ArrayList<>();
                        group.add(mainEvent);
                        group.add(subEvent);
                        mainEvent.setGroup(group);
                        subEvent.setGroup(group);
                    } else {
                        // A later event joins an existing group only if it overlaps and starts
                        // close to every member, not just to the first one.
                        if (canJoinGroup(mainEvent.getGroup(), subEvent)) {
                            if (!mainEvent.getGroup().contains(subEvent)) {
                                mainEvent.getGroup().add(subEvent);
                                subEvent.setGroup(mainEvent.getGroup());
                            }
                        }
                    }
                }
            }
            // The first member of each group, or a lone event, is recorded once as a head, in
            // start order.
            if (mainEvent.hasGroup()) {
                CalendarEvent newMainEvent = mainEvent.getGroup().get(0);
                if (!groupHeads.contains(newMainEvent)) {
                    groupHeads.add(newMainEvent);
                }
            } else {
                groupHeads.add(mainEvent);
            }

        }

        // column is an ordinal for each group or lone event in start order, not a pixel position;
        // the nesting pass below compares these ordinals.
        int col = 0;
        for (CalendarEvent sub : groupHeads) {
            sub.setColumn(col);
            if (sub.hasGroup())
                for (CalendarEvent sub2 : sub.getGroup())
                    sub2.setColumn(col);
            col++;
        }

        for (int i = 0; i < events.size(); i++) {
            CalendarEvent point = events.get(i);
            for (int j = i + 1; j < subCount; j++) {
                CalendarEvent temp = events.get(j);
                if (!rectsIntersect(point.getRect(), temp.getRect())) {
                    continue;
                }
                // Overlapping events that start 15 minutes or more apart nest instead: the later
                // one becomes a child of the earlier one, since the list is sorted.
                if (isFarApart(point.getStartTime(), temp.getStartTime())) {
                    if (temp.getParentEvent() == null) {
                        temp.setParentEvent(point);
                        point.addChild(temp);
                    } else {
                        // An already nested event moves under the parent whose group ordinal is
                        // higher.
                        if (temp.getParentEvent().getColumn() < point.getColumn()) {
                            temp.getParentEvent().removeChild(temp);
                            temp.setParentEvent(point);
                            point.addChild(temp);
                        } else {
                            if (temp.getParentEvent().hasChildren()) {
                                List<CalendarEvent> children = temp.getParentEvent().getChildren();
                                // Iterates backwards because removeChild may shrink this same list
                                // while the loop runs. Matching siblings of temp (same ordinal,
                                // overlapping point, far apart) move under point as well.
                                for (int k = children.size() - 1; k >= 0; k--) {
                                    CalendarEvent child = children.get(k);
                                    if (!child.equals(temp) && child.getColumn() == temp.getColumn() && rectsIntersect(child.getRect(), point.getRect()) && isFarApart(child.getStartTime(), point.getStartTime())) {
                                        child.getParentEvent().removeChild(child);
                                        child.setParentEvent(point);
                                        point.addChild(child);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        for (CalendarEvent event : events) {
            if (event.hasChildren()) {
                List<CalendarEvent> list = event.getChildren();
                for (CalendarEvent calendarEvent : list) {
                    // Children lose their top-level groups and are regrouped among siblings with
                    // the same ordinal, using the same overlap and 15-minute rule.
                    calendarEvent.setGroup(null);
                }

                for (int i = 0; i < list.size(); i++) {
                    CalendarEvent a = list.get(i);
                    for (int i1 = i + 1; i1 < list.size(); i1++) {
                        CalendarEvent b = list.get(i1);
                        if (!(a.getColumn() == b.getColumn())) {
                            continue;
                        }
                        if (!a.hasGroup()) {
                            List<CalendarEvent> group = new ArrayList<>();
                            group.add(a);
                            group.add(b);
                            a.setGroup(group);
                            b.setGroup(group);
                        } else {
                            if (canJoinGroup(a.getGroup(), b) && !a.getGroup().contains(b)) {
                                a.getGroup().add(b);
                                b.setGroup(a.getGroup());
                            }
                        }
                    }
                }
            }
        }

        for (CalendarEvent a : events) {
            CalendarEvent event = a;
            List<CalendarEvent> group;
            // Only top-level events are split here. Example: a 900px-wide area and a group of 3
            // gives each member 300px, in group order.
            if (event.getParentEvent() == null && event.hasGroup()) {
                group = event.getGroup();
                int n = group.size();
                float columnWidth = (float) (endX - startX) / n;
                for (int i = 0; i < n; i++) {
                    CalendarEvent child = group.get(i);

                    RectF rect = child.getRect();
                    float left = startX + i * columnWidth;
                    float right = startX + (i + 1) * columnWidth;
                    rect.set(left, rect.top, right, rect.bottom);
                }
            }
        }

        // A parent always comes earlier in the sorted list than its children, so its rectangle is
        // final before they read it.
        for (CalendarEvent a : events) {
            if (a.hasChildren()) {
                List<CalendarEvent> subs = a.getChildren();
                for (CalendarEvent sub : subs) {
                    if (sub.hasGroup()) {
                        List<CalendarEvent> group = sub.getGroup();
                        // The group is shared by its members, so each member re-sorts it by
                        // CalendarEvent's natural order and computes the same positions again.
                        Collections.sort(group);

                        int n = group.size();
                        // Children start 2 * accentWidth right of the parent's left edge, which
                        // keeps the parent's stripe visible, and share the rest of its width
                        // equally.
                        float columnWidth = (a.getRect().width() - 2 * this.accentWidth) / (float) n;

                        float base = a.getRect().left + 2 * this.accentWidth;

                        for (int i = 0; i < n; i++) {
                            CalendarEvent child = group.get(i);

                            RectF rect = child.getRect();

                            float left = base + i * columnWidth;
                            float right = base + (i + 1) * columnWidth;

                            rect.set(left, rect.top, right, rect.bottom);
                        }
                    } else {
                        float left = a.getRect().left + 2 * this.accentWidth;
                        float right = a.getRect().right;

                        RectF rect = sub.getRect();
                        rect.set(left, rect.top, right, rect.bottom);
                    }


                }
            }
        }

        for (CalendarEvent event : events) {
            // 900000 ms is 15 minutes and 1140000 ms is 19 minutes. A short event, or one whose
            // first child starts within 19 minutes, gets the small title so the two titles do not
            // collide.
            if (event.getEndTime() - event.getStartTime() <= 900000) {
                event.setCompact(true);
            } else {
                if (event.hasChildren() && event.getChildren().get(0).getStartTime() - event.getStartTime() <= 1140000) {
                    event.setCompact(true);
                }
            }
        }
    }

    /**
     * Scrolling stops once the viewport already shows the view's start or end in the direction of
     * travel. Otherwise it scrolls only when the moving block edge is within one hour of the
     * visible edge.
     */
    private boolean shouldAutoScroll(int dy) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }

        getLocalVisibleRect(visibleRect);
        if (dy <= 0 && visibleRect.top == 0) {
            return false;
        }

        if (dy > 0 && visibleRect.bottom == getBottom()) {
            return false;
        }


        if (dy <= 0) {
            return (blockRect.top - visibleRect.top) < hourHeight;
        } else {
            return (visibleRect.bottom - blockRect.bottom) < hourHeight;
        }
    }

    /**
     * 判断两个时间区域是否有交集
     *
     * @param rectA rect A
     * @param rectB rect B
     * @return 是否有交集
     */
    private boolean rectsIntersect(RectF rectA, RectF rectB) {
        // Strict comparisons: shared edges do not count as an intersection.
        return rectA.left < rectB.right
                && rectB.left < rectA.right
                && rectA.top < rectB.bottom
                && rectB.top < rectA.bottom;
    }

    /**
     * 判断两个时间戳是否相差 15 分钟及以上
     *
     * @param timeStampA 时间戳 A
     * @param timeStampB 时间戳 B
     * @return 如果两个时间戳相差 15 分钟及以上, 返回 true
     */
    private boolean isFarApart(long timeStampA, long timeStampB) {
        final long DIFF_TIME_MILLIS_MAX = 15 * 60 * 1000;
        return Math.abs(timeStampA - timeStampB) >= DIFF_TIME_MILLIS_MAX;
    }

    /**
     * Leaves block visibility and editingEvent untouched; the callers hide the block themselves
     * when needed.
     */
    private void resetDragState() {
        dragMode = DragMode.NONE;
        dragOffset = 0;
        dragging = false;
    }

    private void updateHandleRects() {
        // The start handle is right-aligned on the top edge, shifted up by half its size so it
        // centres on the edge.
        startHandleRect.left = blockRect.right - handleRightInset - handleSize;
        startHandleRect.top = blockRect.top - handleSize / 2;
        startHandleRect.right = startHandleRect.left + handleSize;
        startHandleRect.bottom = startHandleRect.top + handleSize;

        // The end handle is left-aligned on the bottom edge, centred on that edge in the same way.
        endHandleRect.left = blockRect.left + handleLeftInset;
        endHandleRect.top = blockRect.bottom - handleSize / 2;
        endHandleRect.right = endHandleRect.left + handleSize;
        endHandleRect.bottom = endHandleRect.top + handleSize;
    }

    private void showUnsupportedToast(@Nullable CalendarEvent event) {
        if (event == null) {
            return;
        }
        if (event.getData() instanceof SubscriptEventPair) {
            ToastUtils.show(getContext(), "订阅事件");
        } else if (event.getData() instanceof Plan) {
            ToastUtils.show(getContext(), "待办");
        } else if (event.getData() instanceof Reminder) {
            ToastUtils.show(getContext(), "提醒日");
        }
    }

    private void initBlockAt(int y) {
        // half is the pixel height of 30 minutes. The formula reduces to flooring the offset to a
        // half-hour line. Example with hourHeight 144px: y=200 gives offset 128, 128 % 72 = 56,
        // top=144, so the block covers 00:30 to 01:30.
        int half = (int) (hourHeight * 0.5f);
        int offset = y - timelineTop;
        int snappedTop = timelineTop + (offset + (half - (offset % half))) - half;
        int minTop = timelineTop;
        // maxTop leaves room for the one-hour block, so the latest tap-created block starts at
        // 23:00.
        int maxTop = timelineBottom - hourHeight;
        blockRect.left = getPaddingLeft() + (int) timeColumnWidth;
        blockRect.top = Math.min(maxTop, Math.max(minTop, snappedTop));
        blockRect.right = getWidth();
        blockRect.bottom = blockRect.top + hourHeight;

        startTime = dateMs + ((blockRect.top - timelineTop) / half) * 30 * 60 * 1000L;
        endTime = startTime + 60 * 60 * 1000L;

        startTime = dateMs + ((blockRect.top - timelineTop) / half) * 30 * 60 * 1000L;
        endTime = startTime + 60 * 60 * 1000L;

        // Handle rectangles are refreshed only when handles will show; hitTest ignores them
        // otherwise.
        if (handlesVisible) {
            updateHandleRects();
        }
    }

    private void beginBlock(int y, String title) {
        initBlockAt(y);
        blockTitle = title;
        // A new block always uses the default colour, even after an event block changed it.
        blockColor = this.defaultBlockColor;
        blockVisible = true;
        invalidate();
    }

    /**
     * Returns a negative distance when the block's top is above the viewport and a positive one
     * when its bottom is below, each padded by a label height so the time labels show too. Returns
     * 0 when the block fits.
     */
    private int getTimeBlockOutsideSize() {
        getLocalVisibleRect(visibleRect);
        if (visibleRect.top > blockRect.top) {
            return blockRect.top - visibleRect.top - timeLabelHeight;
        } else if (visibleRect.bottom < blockRect.bottom) {
            return blockRect.bottom - visibleRect.bottom + timeLabelHeight;
        }
        return 0;
    }

    /**
     * The rectangle is truncated to whole pixels, and the block spans the full event area
     * regardless of any column split.
     */
    private void loadBlockFromEvent(CalendarEvent event) {
        blockRect.top = (int) event.getRect().top;
        blockRect.bottom = (int) event.getRect().bottom;
        blockRect.left = getPaddingLeft() + (int) timeColumnWidth;
        blockRect.right = getWidth();
        blockTitle = event.getTitle();
        blockColor = event.getColor();
        startTime = event.getStartTime();
        endTime = event.getEndTime();
        if (handlesVisible) {
            updateHandleRects();
        }
    }

    private void showEventBlock(CalendarEvent event) {
        loadBlockFromEvent(event);
        blockVisible = true;
        invalidate();
    }

    private void updateCreateOffset(MotionEvent event) {
        if (dragMode == DragMode.CREATE_SCHEDULE) {
            dragOffset = (int) event.getY() - blockRect.top;
        }
    }

    /**
     * Does nothing when the drag ended at the original times, so the listener fires only on a real
     * change. The old times are saved first so revertEditingTimes can undo, then the list is
     * re-sorted and laid out again before the listener runs.
     */
    private void commitEventTime() {
        if (editingEvent == null) {
            return;
        }
        if (startTime == editingEvent.getStartTime() && endTime == editingEvent.getEndTime()) {
            return;
        }
        oldStartTime = editingEvent.getStartTime();
        oldEndTime = editingEvent.getEndTime();
        editingEvent.setStartTime(startTime);
        editingEvent.setEndTime(endTime);
        resortEvents();
        layoutEventBlocks();
        invalidate();
        if (eventTimeChangeListener != null) {
            eventTimeChangeListener.onEventTimeChanged(editingEvent, startTime, endTime, this);
        }
    }

    /**
     * The start handle is tested before the end handle, so where the two overlap on a short block
     * the start wins.
     */
    private DragMode hitTest(int x, int y) {

        if (handlesVisible) {
            if (isInStartHandle(x, y)) {
                return DragMode.MODIFY_START_TIME;
            }
            if (isInEndHandle(x, y)) {
                return DragMode.MODIFY_END_TIME;
            }
        }
        if (isInCreateArea(x, y)) {
            return DragMode.CREATE_SCHEDULE;
        }
        return DragMode.NONE;
    }

    /**
     * Erase circles a little larger than each ring clear the block pixels under the handles in the
     * offscreen layer, so whatever is drawn below shows through. handleRadius serves as the ring's
     * width and height. restoreToCount then composites the layer, so saveCount must come from the
     * saveLayerAlpha in drawEditBlock.
     */
    private void drawHandles(Canvas canvas, int saveCount) {
        shapePaint.setXfermode(eraseMode);
        shapePaint.setColor(Color.BLACK);
        shapePaint.setStyle(Paint.Style.FILL);

        int clearSize = handleRadius + eraseMargin * 2 + strokeWidth;

        Gravity.apply(Gravity.CENTER, clearSize, clearSize, startHandleRect, tmpRect);
        canvas.drawOval(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, shapePaint);

        Gravity.apply(Gravity.CENTER, clearSize, clearSize, endHandleRect, tmpRect);
        canvas.drawOval(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, shapePaint);

        shapePaint.setXfermode(null);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setColor(blockColor);
        shapePaint.setStrokeWidth(strokeWidth);

        Gravity.apply(Gravity.CENTER, handleRadius, handleRadius, startHandleRect, tmpRect);
        canvas.drawOval(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, shapePaint);

        Gravity.apply(Gravity.CENTER, handleRadius, handleRadius, endHandleRect, tmpRect);
        canvas.drawOval(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, shapePaint);

        canvas.restoreToCount(saveCount);
    }

    private void drawEvent(Canvas canvas, CalendarEvent event) {
        // Skips rectangles under one pixel tall.
        if (event.getRect().height() < 1f)
            return;
        shapePaint.setColor(event.getBackgroundColor());
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(event.getRect(), shapePaint);
        shapePaint.setColor(event.getColor());
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(event.getRect().left, event.getRect().top, event.getRect().left + this.accentWidth, event.getRect().bottom, shapePaint);
        canvas.save();
        // The title is clipped to the event rectangle so long text does not spill into neighbours.
        canvas.clipRect(event.getRect());
        textPaint.setColor(eventTextColor);
        if (event.isCompact()) {
            textPaint.setTextSize(this.shortTitleTextSize);
            canvas.drawText(event.getTitle(), event.getRect().left + 2 * this.accentWidth, event.getRect().top + this.shortTitleTextHeight + this.accentWidth, textPaint);
        } else {
            textPaint.setTextSize(this.titleTextSize);
            canvas.drawText(event.getTitle(), event.getRect().left + 2 * this.accentWidth, event.getRect().top + this.titleTextHeight + this.accentWidth, textPaint);
        }
        canvas.restore();
    }

    private void drawEvents(Canvas canvas) {
        for (CalendarEvent event : events) {
            drawEvent(canvas, event);
        }
    }

    private void drawEditBlock(Canvas canvas) {
        if (!blockVisible) {
            return;
        }
        int saveCount = 0;
        if (handlesVisible) {
            // A separate layer is needed only when handles are drawn, because the CLEAR erasing in
            // drawHandles must not punch through the hour lines and events already on the canvas.
            saveCount = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 255);
        }

        float startX = getPaddingLeft();
        hourTextPaint.setColor(this.selectionTimeColor);
        String startTimeText = timeFormat.format(startTime);
        String endTimeText = timeFormat.format(endTime);
        // Each time label's baseline sits half a label height below the block edge, so the text is
        // roughly centred on that edge within the time column.
        canvas.drawText(startTimeText, startX, blockRect.top + timeLabelHeight / 2f, hourTextPaint);
        canvas.drawText(endTimeText, startX, blockRect.bottom + timeLabelHeight / 2f, hourTextPaint);

        shapePaint.setColor(blockColor);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(blockRect, shapePaint);
        textPaint.setColor(this.blockTextColor);
        float titleY;
        // A block only one step (15 minutes) tall gets the small title size.
        if (blockRect.height() <= snapStep) {
            textPaint.setTextSize(this.shortTitleTextSize);
            titleY = blockRect.top + this.shortTitleTextSize + this.accentWidth / 2;
        } else {
            textPaint.setTextSize(this.titleTextSize);
            titleY = blockRect.top + this.titleTextHeight + this.accentWidth;
        }
        canvas.drawText(blockTitle, blockRect.left + 2 * this.accentWidth, titleY, textPaint);
        if (handlesVisible) {
            drawHandles(canvas, saveCount);
        }
    }

    private void drawHourLines(Canvas canvas) {
        float hourStartX = getPaddingLeft();
        float lineStartX = hourStartX + timeColumnWidth;
        float startY = timelineTop;
        float endX = getWidth() - getPaddingRight();

        // 25 lines cover 00:00 through the closing 24:00 line, which formatHour prints as 00:00.
        int totalSize = getDrawLineCount();

        shapePaint.setColor(lineColor);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(1f);
        hourTextPaint.setColor(this.hourTextColor);
        for (int i1 = 0; i1 < totalSize; i1++) {
            canvas.drawLine(lineStartX, startY, endX, startY + lineWidth, shapePaint);
            canvas.drawText(formatHour(i1), hourStartX, timeLabelHeight / 2f + startY, hourTextPaint);
            startY += hourHeight;
        }
    }

    private void drawNowLine(Canvas canvas) {
        if (!drawTimeLineNow) {
            return;
        }
        float startX = getPaddingLeft() + timeColumnWidth;
        float endX = getWidth() - getPaddingRight();
        // Uses the time captured at construction; the view does not refresh it.
        float totalY = hourHeight / 2f + currentHour * hourHeight;
        float y = totalY + minutesToPixels(currentMinute);

        shapePaint.setColor(nowLineColor);
        shapePaint.setStyle(Paint.Style.FILL);

        // 画线
        canvas.drawLine(startX, y, endX, y + lineWidth, shapePaint);

        // 画三角标记
        float s = ActivityUtils.dp2pxF(4);

        // A small triangle whose tip sits at the line's start, drawn in the gap at the edge of the
        // time column.
        markerPath.reset();
        markerPath.moveTo(startX, y);
        markerPath.lineTo(startX - s, y - s);
        markerPath.lineTo(startX - s, y + s);
        markerPath.close();

        canvas.drawPath(markerPath, shapePaint);
    }


    private int getDrawLineCount() {
        // Also sets the measured height: 25 hour heights give 24 hours plus half an hour of
        // padding above and below.
        return 25;
    }

    private void hideBlock() {
        blockVisible = false;
        invalidate();
    }

    private float minutesToPixels(int minutes) {
        return (hourHeight / 60.0f) * minutes;
    }

    private String formatHour(int hour) {
        // Wraps 24 to 0 and zero-pads single digits, so 24 becomes "00:00" and 9 becomes "09:00".
        if (hour > 23)
            hour %= 24;
        return (hour > 9 ? "" : "0") + hour + ":00";
    }

    private float hourMinuteToY(int hour, int minute) {
        // Offsets by half an hour so hour 0 minute 0 falls on timelineTop.
        return hourHeight / 2.0f + hour * hourHeight + hourHeight / 60f * minute;
    }

    private static int compareByStart(CalendarEvent a, CalendarEvent b) {
        return Long.compare(a.getStartTime(), b.getStartTime());
    }

    private void initDimensions() {
        hourHeight = ActivityUtils.dp2px(48);
        timelineTop = hourHeight / 2;
        timelineBottom = timelineTop + hourHeight * 24;
        lineWidth = ActivityUtils.dp2pxF(0.2f);
        // Truncated to whole pixels; all snapping and time math uses this integer step.
        snapStep = (int) (hourHeight * 0.25f);
        handleRadius = ActivityUtils.dp2px(5);
        handleSize = ActivityUtils.dp2px(32);
        handleRightInset = ActivityUtils.dp2px(0);
        handleLeftInset = ActivityUtils.dp2px(0);
        eraseMargin = ActivityUtils.dp2px(1);
        strokeWidth = ActivityUtils.dp2px(1);

        hourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourTextPaint.setTextSize(ActivityUtils.dp2px(12));
        hourTextPaint.setColor(hourTextColor);

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setColor(lineColor);

        Rect tempRect = new Rect();
        // The sample text "08:00" sizes the time column to an hour label plus 8dp.
        hourTextPaint.getTextBounds("08:00", 0, "08:00".length(), tempRect);
        timeLabelHeight = tempRect.height();
        timeColumnWidth = tempRect.width() + ActivityUtils.dp2px(8);
        Calendar now = Calendar.getInstance();
        currentHour = now.get(Calendar.HOUR_OF_DAY);
        currentMinute = now.get(Calendar.MINUTE);

        titleTextSize = ActivityUtils.dp2px(12);
        shortTitleTextSize = ActivityUtils.dp2px(8);
        accentWidth = ActivityUtils.dp2pxF(2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(eventTextColor);
        textPaint.setTextSize(titleTextSize);
        // Sample glyphs give the baseline offsets used to place titles at both text sizes.
        textPaint.getTextBounds("内容", 0, "内容".length(), tempRect);
        titleTextHeight = tempRect.height();
        textPaint.setTextSize(shortTitleTextSize);
        textPaint.getTextBounds("内容", 0, "内容".length(), tempRect);
        shortTitleTextHeight = tempRect.height();
    }

    /**
     * An empty group accepts any event; otherwise the target must overlap and start within 15
     * minutes of every member.
     */
    private boolean canJoinGroup(List<CalendarEvent> group, CalendarEvent target) {
        for (CalendarEvent other : group) {
            if (!rectsIntersect(other.getRect(), target.getRect())) {
                return false;
            }
            if (isFarApart(other.getStartTime(), target.getStartTime())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否存在顶部位于指定位置下方的事件
     */
    public boolean hasEventAbove(int y) {
        // Returns true when some event's top edge lies lower on the view than y. It is false
        // before layout or when y is past the view's height.
        if (!laidOut || y > getHeight()) {
            return false;
        }
        for (CalendarEvent event : events) {
            if (event.getRect().top > y) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否存在底部位于指定位置上方的事件
     */
    public boolean hasEventBelow(int y) {
        // Returns true when some event's bottom edge lies higher on the view than y. It is false
        // before layout or for negative y.
        if (!laidOut || y < 0) {
            return false;
        }
        for (CalendarEvent event : events) {
            if (event.getRect().bottom < y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Intended for use from the listener after a commit; it restores the times saved by
     * commitEventTime and relays the list.
     */
    public void revertEditingTimes() {
        if (editingEvent == null) {
            return;
        }
        editingEvent.setStartTime(oldStartTime);
        editingEvent.setEndTime(oldEndTime);
        resortEvents();
        layoutEventBlocks();
        invalidate();
    }

    public void updateEvents(@Nullable List<CalendarEvent> list, long msValue) {
        // Normalises the timestamp to the start of its day, which every block time is measured
        // from.
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTimeInMillis(msValue);
        DateUtils.toStartOfDay(dayCalendar);
        dateMs = dayCalendar.getTimeInMillis();
        events.clear();
        if (list != null && !list.isEmpty()) {
            for (CalendarEvent event : list) {
                // All-day events are dropped; only the references are copied, so later changes to
                // the caller's list do not reach this view.
                if (!event.isAllDay()) {
                    events.add(event);
                }
            }

        }
        resortEvents();
        if (laidOut) {
            layoutEventBlocks();
        } else {
            // Layout needs the view width, so it waits for onLayout when called between measure
            // and layout.
            layoutCallback = (() -> layoutEventBlocks());
        }
        invalidate();
    }

    public void openEvent(@NonNull CalendarEvent event) {
        Objects.requireNonNull(event);
        // Opens the screen that matches the event's data type; an unknown type does nothing. The
        // subscription branch requires the view's context to be an AppCompatActivity.
        if (event.getData() instanceof Schedule) {
            ScheduleDetailActivity.start(getContext(), (Schedule) event.getData());
        } else if (event.getData() instanceof SubscriptEventPair) {
            SubscriptEventPair pair = (SubscriptEventPair) event.getData();
            SubsEventDetailDialogFragment.show(pair.getEvent(), pair.getInfo(), ((AppCompatActivity) this.getContext()).getSupportFragmentManager());
        } else if (event.getData() instanceof Plan) {
            PlanDetailActivity2.start(getContext(), ((Plan) event.getData()).getId());
        } else if (event.getData() instanceof Reminder) {
            ReminderDetailActivity.start(getContext(), ((Reminder) event.getData()).getId());
        }
    }

    public long getDateMs() {
        return dateMs;
    }

    public void setDrawTimeLineNow(boolean drawTimeLineNow) {
        // Does not invalidate; the change shows on the next redraw.
        this.drawTimeLineNow = drawTimeLineNow;
    }

    public void setEventTimeChangeListener(@Nullable EventTimeChangeListener listener) {
        this.eventTimeChangeListener = listener;
    }

    public void setEvents(@Nullable List<CalendarEvent> events) {
        // Keeps the current day and replaces only the events.
        updateEvents(events, dateMs);
    }

    public void setScrollView(@Nullable ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // 绘制时间轴分隔线
        drawHourLines(canvas);
        // 绘制事件块
        drawEvents(canvas);
        // 绘制现在时间高亮行
        drawNowLine(canvas);
        // 绘制可编辑的时间块
        drawEditBlock(canvas);
        // The scroll targets the grandparent rather than scrollView and places the current time at
        // the viewport's centre. The grandparent must be a ViewGroup.
        if (firstDraw) {
            firstDraw = false;
            getLocalVisibleRect(viewportBounds);
            float totalY = hourHeight / 2.0f + currentHour * hourHeight;
            int scrollY = (int) (totalY + minutesToPixels(currentMinute)) - (viewportBounds.height() / 2);
            ((ViewGroup) getParent().getParent()).scrollTo(0, scrollY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        laidOut = true;
        // Runs the deferred layout once, then discards it.
        if (layoutCallback != null) {
            layoutCallback.run();
            layoutCallback = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        laidOut = false;
        // Height is forced to 25 hour heights whatever the parent offers; laidOut is cleared so
        // updateEvents defers layout until onLayout.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hourHeight * getDrawLineCount(), MeasureSpec.EXACTLY));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always reports events as handled, so this view receives the whole gesture unless a
        // parent intercepts.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onActionDown(event);
            case MotionEvent.ACTION_MOVE:
                return onActionMove(event);
            case MotionEvent.ACTION_UP:
                return onActionUp();
            case MotionEvent.ACTION_CANCEL:
                cancelGesture();
                break;
        }
        return true;
    }

    /**
     * 查找指定坐标处的事件（后绘制的优先）
     *
     * @param x x坐标
     * @param y y坐标
     * @return 事件
     */
    @Nullable
    public CalendarEvent findEventAt(float x, float y) {
        // Searches from the end, so the later-starting event (drawn last, on top) wins where
        // rectangles overlap.
        for (int index = events.size() - 1; index >= 0; --index) {
            CalendarEvent event = events.get(index);
            if (event.getRect().contains(x, y)) {
                return event;
            }
        }

        return null;
    }

    /**
     * Only CREATE_SCHEDULE and MODIFY_EVENT_TIME act on release; dragging a handle only reshapes
     * the visible block.
     */
    private enum DragMode {
        NONE,              // 空闲
        CREATE_SCHEDULE,   // 长按空白 → 创建日程
        MODIFY_EVENT_TIME, // 长按已有块 → 改时间
        MODIFY_START_TIME, // 拖拽开始点
        MODIFY_END_TIME      // 拖拽结束点
    }

    /**
     * Lets the host decide which events may be retimed and receive the new times after a drag is
     * released.
     */
    public interface EventTimeChangeListener {

        /**
         * 事件时间已变更
         *
         * @param event   事件
         * @param started 开始时间
         * @param ended   结束时间
         * @param view    当前的View
         */
        void onEventTimeChanged(@NonNull CalendarEvent event, long started, long ended, @NonNull TodaySchedulesTimeView view);

        /**
         * 事件时间是否可以被调整
         *
         * @param event 事件
         * @return 是否可以被调整
         */
        boolean canChangeTime(@NonNull CalendarEvent event);

    }

    /**
     * 延迟任务
     */
    private class LongPressTask implements Runnable {
        int x, y;
        /**
         * Set when the runnable fires, so onActionUp can skip tap handling for the same gesture.
         */
        boolean triggered = false;

        LongPressTask(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            triggered = true;
            onLongPress(x, y);
        }
    }
}
