/*
 * Draws an hour-by-hour timeline for one event: a column of hour labels with a horizontal rule per
 * hour, and a translucent block spanning the event's time with its text wrapped inside. setEvent
 * turns the begin and end timestamps into a start and end hour and minute plus a visible hour
 * range, then asks for a new layout. onMeasure sizes the view to one row per drawn hour, and
 * onDraw places rules, labels and the block from those fields. Rows beyond five are shown only
 * while expanded, which a click on the view toggles.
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

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import android.util.Log;

import java.util.Calendar;

/**
 * 定制的日程详情中的日程时间显示布局
 */
public class DetailTimeView extends View implements View.OnClickListener {
    /**
     * Rows shown while collapsed, and also the floor for lineCount, so the view is never shorter
     * than five rows.
     */
    private final int minLineCount = 5;

    private float labelWidth;
    private Paint linePaint;
    private Paint contentPaint;
    private Paint timeTextPaint;
    private TextPaint contentTextPaint;
    private int lineHeight;
    private int textHeight;
    private int padding;
    private int textSize;
    private int smallTextSize;
    private boolean expanded;
    /**
     * Rows needed to cover firstHour to lastHour inclusive, set by setEvent and used only while
     * expanded.
     */
    private int lineCount = 5;

    private RectF contentRect = new RectF();
    private String content;

    /**
     * Hour on the top row; the rows then read firstHour, firstHour + 1, and so on for
     * getDrawLineCount() rows.
     */
    private int firstHour = 8;
    private int lastHour = 12;
    /**
     * -1 means no event hours are set, and drawContent then draws only the grid.
     */
    private int startHour = -1;
    private int endHour = -1;
    private int startMinute = 0;
    private int endMinute = 0;

    public DetailTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        lineHeight = ActivityUtils.dp(28);
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setTextSize(ActivityUtils.dp(12));
        timeTextPaint.setColor(Color.GRAY);

        contentTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        contentTextPaint.setTextSize(ActivityUtils.dp(12));
        contentTextPaint.setColor(Color.WHITE);
        contentPaint = new Paint();
        contentPaint.setColor(0x991E82D2);
        contentPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setColor(0xFFEAEFF8);
        linePaint.setStyle(Paint.Style.STROKE);
        int strokeWidth = ActivityUtils.dp(1);
        linePaint.setStrokeWidth(strokeWidth);


        Rect rect = new Rect();
        // The sample label gives both the text height used to centre each label on its rule and
        // the label column width, to which 10dp of gap is added.
        timeTextPaint.getTextBounds("08:00", 0, 5, rect);
        // 文字高度
        textHeight = rect.height();
        // 24小时制，默认用固定宽度
        labelWidth = rect.width() + ActivityUtils.dp(10);
        padding = ActivityUtils.dp(2);
        textSize = ActivityUtils.dp(12);
        smallTextSize = ActivityUtils.dp(7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly one lineHeight per drawn row whatever the parent allows;
        // collapsed, that is 5 × 28dp = 140dp.
        int minHeightSpec = MeasureSpec.makeMeasureSpec(lineHeight * getDrawLineCount(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, minHeightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("DetailTimeView", "onDraw：" + content);
        // 绘制内容
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        // 绘制时间刻度
        float left = getPaddingLeft();
        float lineStartX = left + labelWidth;
        // Rules sit at the middle of each row: row i is at lineHeight/2 + i*lineHeight, and its
        // label is moved down by half the text height to centre on the rule.
        float y = lineHeight / 2;
        float endX = getWidth() - getPaddingRight();
        int lineCount = getDrawLineCount();
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(lineStartX, y, endX, y, linePaint);
            // Labels past 23 wrap, so the 25th row of an all-day event reads 00:00.
            canvas.drawText(formatHour(firstHour + i), left, y + textHeight / 2, timeTextPaint);
            y += lineHeight;
        }

        if (startHour < 0) {
            return;
        }
        float contentLeft = left + labelWidth;
        float contentRight = endX;

        // The block edges use the same origin as the rules, offset by the minutes; 9:30 with
        // firstHour 8 starts at lineHeight/2 + lineHeight + minutesToPixels(30).
        float contentTop = lineHeight / 2 + (startHour - firstHour) * lineHeight + minutesToPixels(startMinute);
        float contentBottom = lineHeight / 2 + (endHour - firstHour) * lineHeight + minutesToPixels(endMinute);

        // 日程时间区最小高度为lineHeight/3
        if (contentBottom - contentTop < lineHeight / 3) {
            // This also gives an event whose start and end fall in the same minute a visible block
            // instead of none.
            contentBottom = contentTop + lineHeight / 3;
        }

        contentRect.set(contentLeft, contentTop, contentRight, contentBottom);
        canvas.drawRect(contentRect, contentPaint);
        Log.d("DetailTimeView", "contentBgRect：" + contentRect.toString());

        int contentWidth = (int) (contentRight - contentLeft - padding * 2);
        canvas.save();
        // A block shorter than 1.2 text sizes gets the 7dp size so some text still fits; the paint
        // is shared across draws, so the size is set again on every draw.
        if (contentRect.height() < textSize * 1.2f) {
            contentTextPaint.setTextSize(smallTextSize);
        } else {
            contentTextPaint.setTextSize(textSize);
        }
        // Text wraps to the block width minus padding on both sides and is drawn from the block's
        // top-left after the translate; it is not clipped to the block, so long text can run below
        // it.
        StaticLayout staticLayout = new StaticLayout(content, contentTextPaint, contentWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, true);
        canvas.translate(contentLeft + padding, contentTop);
        staticLayout.draw(canvas);
        canvas.restore();

    }

    /**
     * 格式化小时，返回如 09:00 这样的格式
     *
     * @param hour 小时
     * @return 如 09:00 这样的格式
     */
    private String formatHour(int hour) {
        // Only hours above 23 are wrapped: 24 gives "00:00", 9 gives "09:00" and 13 gives "13:00".
        if (hour > 23) {
            hour = hour % 24;
        }
        return (hour > 9 ? "" : "0") + hour + ":00";
    }


    /**
     * 根据折叠状态返回要绘制的行数
     */
    private int getDrawLineCount() {
        return expanded ? lineCount : minLineCount;
    }


    @Override
    public void onClick(View v) {
        // requestLayout is needed because the height depends on the row count; invalidate then
        // redraws with the new rows.
        expanded = !expanded;
        requestLayout();
        invalidate();

    }

    /**
     * 设置一个日程，开始时间结束时间，以及提醒内容
     *
     * @param beginTime 开始时间时间戳，毫秒
     * @param endTime   结束时间时间戳，毫秒
     * @param content   提醒内容
     * @param allDay    是否全天日程
     */
    public void setEvent(long beginTime, long endTime, String content, boolean allDay) {
        // Each branch fills the start and end hour and minute and the firstHour to lastHour range,
        // which adds one hour of margin on each side, held within 0 and 24.
        this.content = content;
        // An all-day event covers the whole day, giving 25 rows from 00:00 to the wrapped 24:00.
        if (allDay) {
            startHour = 0;
            endHour = 24;
            firstHour = 0;
            lastHour = 24;
            startMinute = 0;
            endMinute = 0;
        } else {
            Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = calendar.getTimeInMillis();
            if (DateUtils.isSameDay(beginTime, endTime)) {
                // 日程在同一天，取具体小时
                calendar.setTimeInMillis(beginTime);
                startHour = calendar.get(Calendar.HOUR_OF_DAY);
                startMinute = calendar.get(Calendar.MINUTE);
                calendar.setTimeInMillis(endTime);
                endHour = calendar.get(Calendar.HOUR_OF_DAY);
                endMinute = calendar.get(Calendar.MINUTE);
                // For 9:30–10:15 this gives firstHour 8 and lastHour 11, four rows, which is
                // raised to five below.
                firstHour = startHour > 0 ? (startHour - 1) : 0;
                lastHour = endHour < 24 ? (endHour + 1) : 24;
            } else {
                // 日程跨天处理，计算出日程开始日期距离今天的天数，以及结束日期距离今天天数
                int beginDayRelative = DateUtils.daysBetween(currentTimeMillis, beginTime);
                int endDayRelative = DateUtils.daysBetween(currentTimeMillis, endTime);
                // When this test fails no hour field changes, so the previous event's hours, or
                // the defaults with startHour -1, stay in use and only the content is new.
                if (beginDayRelative >= 0 && endDayRelative <= 0) {
                    if (beginDayRelative == 0) {
                        // 开始日期为今天，取具体小时分钟
                        calendar.setTimeInMillis(beginTime);
                        startHour = calendar.get(Calendar.HOUR_OF_DAY);
                        startMinute = calendar.get(Calendar.MINUTE);
                    } else {
                        // 开始日期在今天前一天或更早，起始日期为今天0点
                        startHour = 0;
                        startMinute = 0;
                    }
                    if (endDayRelative == 0) {
                        // 结束日期为今天，取具体小时分钟
                        calendar.setTimeInMillis(endTime);
                        endHour = calendar.get(Calendar.HOUR_OF_DAY);
                        endMinute = calendar.get(Calendar.MINUTE);
                    } else {
                        // 结束日期在今天后一天或更晚，结束日期为今天24点
                        endHour = 24;
                        endMinute = 0;
                    }
                    firstHour = startHour > 0 ? (startHour - 1) : 0;
                    lastHour = endHour < 24 ? (endHour + 1) : 24;
                }
            }
        }

        // The count is inclusive: firstHour 0 and lastHour 24 give 25 rows.
        lineCount = lastHour - firstHour + 1;
        if (lineCount < minLineCount) {
            lineCount = minLineCount;
        }

        // The click toggle is attached only when some rows would be hidden while collapsed.
        if (lineCount > minLineCount) {
            setOnClickListener(this);
        }

        requestLayout();
        invalidate();
    }

    /**
     * 分钟转为像素距离，float型
     *
     * @param minutes 分钟
     * @return 用于在canvas上绘制距离顶部y距离
     */
    private float minutesToPixels(int minutes) {
        // Gives the offset within an hour row, growing in proportion to the minutes and to
        // lineHeight.
        return (float) lineHeight / 59 * minutes;
    }

}
