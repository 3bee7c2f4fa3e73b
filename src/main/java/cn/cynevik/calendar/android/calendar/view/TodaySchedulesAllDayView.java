/*
 * Draws the all-day strip of a day view: a left label column, the day's all-day events as colored
 * cells two per row, and a divider under the last row. setEvents keeps only all-day events and
 * posts refreshLayout, which fills each event's rect through layoutEvents, then re-measures and
 * redraws; onSizeChanged refills the rects for a new width. Those rects are stored on the
 * CalendarEvent objects and shared by drawing and hit testing. A tap on a cell calls the start or
 * show method that matches the type of data behind it.
 */
package cn.cynevik.calendar.android.calendar.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.cynevik.calendar.android.subscription.model.SubscriptionEvent;
import cn.cynevik.calendar.android.subscription.model.SubscriptionItem;

import cn.cynevik.calendar.android.calendar.event.CalendarEvent;
import cn.cynevik.calendar.android.calendar.event.SubscriptEventPair;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.cynevik.calendar.android.schedule.model.Schedule;

import cn.cynevik.calendar.android.plan.entity.Plan;

public class TodaySchedulesAllDayView extends View {

    private int labelColor, dividerColor, contentColor;
    private Paint labelPaint, bgPaint, contentPaint;
    /**
     * Pixel sizes set in initPaints; onMeasure builds the view height from both.
     */
    private int lineHeight, dividerHeight;
    private int labelTextHeight;
    /**
     * labelWidth reserves the width of "08:00" plus 8dp to the left of the cells; labelOffsetX is
     * that text's width minus the all-day label's width, which right-aligns the label to it.
     */
    private float labelOffsetX, labelWidth;
    private float accentWidth;
    private int contentTextHeight;
    private List<CalendarEvent> events = new ArrayList<>();
    private Calendar calendar = Calendar.getInstance();
    private int touchSlop;
    /**
     * Touch-down position, compared on release to tell a tap from a drag.
     */
    private float downY, downX;

    public TodaySchedulesAllDayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodaySchedulesAllDayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors chain here. Colors must be read before initPaints, which copies
     * them into the paints.
     */
    @TargetApi(21)
    public TodaySchedulesAllDayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TodaySchedulesTimeView);
        labelColor = a.getColor(5, 0xff666666);
        dividerColor = a.getColor(0, 0xffd8d8d8);
        contentColor = a.getColor(2, 0xff000000);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initPaints();
    }

    /**
     * Builds a two-column grid to the right of the label column: even indices go left and odd
     * indices go right, in row i / 2. Example: with cells from 40 to 440 px, each cell is 200 px
     * wide; with three events, event 0 spans 40–240 and event 1 spans 240–440 in row 0, and event
     * 2 starts at 40 in row 1 and is stretched to 440 because it has no partner.
     */
    private void layoutEvents() {
        float eventLeft = getPaddingLeft() + labelWidth;
        float eventRight = getWidth() - getPaddingRight();
        float eventWidth = (eventRight - eventLeft) / 2f;
        int count = events.size();
        for (int i = 0; i < count; i++) {
            int row = i / 2;
            float startX = eventLeft + (((i + 1) % 2) == 0 ? eventWidth : 0);
            events.get(i).getRect().set(startX, lineHeight * row, startX + eventWidth, lineHeight * (row + 1));
        }
        if (count % 2 != 0) {
            events.get(count - 1).getRect().right = eventRight;
        }
    }

    /**
     * Skips cells under a pixel tall; the title is clipped to the cell so a long title cannot
     * overlap the next cell.
     */
    private void drawEvent(Canvas canvas, CalendarEvent event) {
        if (event.getRect().height() < 1)
            return;
        bgPaint.setColor(event.getBackgroundColor());
        canvas.drawRect(event.getRect(), bgPaint);
        bgPaint.setColor(event.getAccentColor());
        canvas.drawRect(event.getRect().left, event.getRect().top, event.getRect().left + accentWidth, event.getRect().bottom, bgPaint);

        canvas.save();
        canvas.clipRect(event.getRect());
        // A baseline at top + (height + text height) / 2 centers the text; e.g. a 28 px cell and
        // 12 px text put it 20 px below the top.
        canvas.drawText(event.getTitle(), event.getRect().left + accentWidth * 2, event.getRect().top + (event.getRect().height() + contentTextHeight) / 2f, contentPaint);
        canvas.restore();
    }

    private void drawEvents(Canvas canvas) {
        for (CalendarEvent event : events) {
            drawEvent(canvas, event);
        }
    }

    /**
     * The label centers on the first row; the divider fills the bottom dividerHeight that
     * onMeasure adds.
     */
    private void drawAllDayLabel(Canvas canvas) {
        float xLeft = getPaddingLeft();
        String allDayLabelText = "全天";
        canvas.drawText(allDayLabelText, xLeft + labelOffsetX, lineHeight / 2f + labelTextHeight / 2f, labelPaint);
        bgPaint.setColor(dividerColor);
        canvas.drawRect(0, getHeight() - dividerHeight, getWidth(), getHeight(), bgPaint);
    }

    /**
     * Acts on the first cell containing the point and stops there, even if its data matches none
     * of the four types. A subscription event needs the context to be an AppCompatActivity, or the
     * cast throws.
     */
    private void handleClick(float x, float y) {
        if (events.isEmpty())
            return;
        for (CalendarEvent event : events) {
            if (event.getRect().contains(x, y)) {
                if (event.getData() instanceof Schedule) {
                    ScheduleDetailActivity.start(getContext(), (Schedule) event.getData());
                } else if (event.getData() instanceof SubscriptEventPair) {
                    SubscriptEventPair pair = (SubscriptEventPair) event.getData();
                    SubsEventDetailDialogFragment.show((SubscriptionEvent) pair.getEvent(), (SubscriptionItem) pair.getEventInfo(),
                            ((AppCompatActivity) getContext()).getSupportFragmentManager());
                } else if (event.getData() instanceof Plan) {
                    PlanDetailActivity2.start(getContext(), ((Plan) event.getData()).getId());
                } else if (event.getData() instanceof Reminder) {
                    ReminderDetailActivity.start(getContext(), ((Reminder) event.getData()).getId());
                }
                break;
            }
        }
    }

    private void initPaints() {
        lineHeight = ActivityUtils.dpToPx(28);
        dividerHeight = ActivityUtils.dpToPx(2);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(ActivityUtils.dpToPx(12));
        labelPaint.setColor(labelColor);
        bgPaint = new Paint();
        bgPaint.setColor(dividerColor);
        Rect bounds = new Rect();
        labelPaint.getTextBounds("08:00", 0, 5, bounds);
        labelTextHeight = bounds.height();
        labelWidth = bounds.width() + ActivityUtils.dpToPx(8);
        Rect bounds2 = new Rect();
        labelPaint.getTextBounds("全天", 0, 2, bounds2);
        labelOffsetX = bounds.width() - bounds2.width();
        accentWidth = ActivityUtils.dpToPxFloat(2);
        contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setTextSize(ActivityUtils.dpToPx(12));
        contentPaint.setColor(contentColor);
        labelPaint.getTextBounds("内容", 0, 2, bounds);
        contentTextHeight = bounds.height();
    }

    /**
     * Rounds up: one or two events need one row, three need two.
     */
    private int getDrawLineCount() {
        int count = (events.size() + 1) / 2;
        return count;
    }

    /**
     * Rects are set before requestLayout and invalidate so the next measure and draw see the new
     * list.
     */
    private void refreshLayout() {
        layoutEvents();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutEvents();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawAllDayLabel(canvas);
        drawEvents(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDrawLineCount();
        // Forces an exact height and ignores the parent's limit: rows times lineHeight plus the
        // divider, or 0 with no events. Example: three events give 2 × 28dp + 2dp.
        int height = count > 0 ? dividerHeight + lineHeight * count : 0;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps getting the gesture after ACTION_DOWN; a
        // release within touchSlop of the down point on both axes counts as a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    handleClick(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                break;
        }
        return true;
    }

    /**
     * A null or empty list clears the strip.
     */
    public void setEvents(@Nullable List<CalendarEvent> events) {
        this.events.clear();
        if (events != null && !events.isEmpty()) {
            for (CalendarEvent event : events) {
                if (event.isAllDay()) {
                    this.events.add(event);
                }
            }
        }
        // Cell rects are assigned when this runs, 100 ms later on the UI thread, and again whenever
        // the view's size changes. Until then
        // the events keep whatever rects they already had.
        postDelayed(() -> refreshLayout(), 100);
    }
}
