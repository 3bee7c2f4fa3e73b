/*
 * Draws one month as a small grid: a month title, then day numbers in seven columns, with today on
 * a filled circle and at most one marked day. init measures text once from sample strings, and
 * setTime fills the title, day count, starting column, marked day and today state that onDraw
 * reads, so it must run before the first draw. Clicking the view reports the stored time to the
 * registered MonthClickListener.
 */
package cn.cynevik.calendar.android.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.cynevik.calendar.android.R;

import com.wm.calendar.util.LunarCalendar;

import java.util.Calendar;
import java.util.Date;

public class MonthItemView extends View implements View.OnClickListener {
    Paint monthTitlePaint;
    Paint dayPaint;
    Paint todayPaint;
    float rowGap;
    float titleGap;
    /**
     * Half the measured width of "15"; onDraw uses it as the width of a one-digit number and
     * doubles it for two digits.
     */
    float halfTextWidth;
    int titleHeight;
    int dayHeight;
    String monthTitle;
    int daysInMonth;
    int firstDayOffset;
    private String[] monthNames;
    private int bgColor;
    private int textColor;
    /**
     * Defaults to construction time and is what onClick reports until setTime replaces it.
     */
    long time = new Date().getTime();
    boolean isCurrentMonth = false;
    int today = 1;

    private int selectedDay = -1;
    private MonthClickListener clickListener;

    private float markRadius;
    private int month;
    private int markedDay;
    private boolean useRectMarker;

    public MonthItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MonthItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init(Context context) {
        monthNames = context.getResources().getStringArray(R.array.calendar_month_dec);
        setOnClickListener(this);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textColor = ContextCompat.getColor(getContext(), R.color.year_pager_text_color);
        bgColor = ContextCompat.getColor(getContext(), R.color.year_pager_bg_color);

        monthTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
        monthTitlePaint.setTextSize(textSize);
        monthTitlePaint.setColor(textColor);
        markRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        dayPaint.setTextSize(textSize);
        dayPaint.setColor(textColor);
        Rect rect = new Rect();
        String exampleText = "1月";
        monthTitlePaint.getTextBounds(exampleText, 0, exampleText.length(), rect);
        titleHeight = rect.height();
        exampleText = "15";
        dayPaint.getTextBounds(exampleText, 0, exampleText.length(), rect);
        dayHeight = rect.height();
        halfTextWidth = rect.width() / 2f;

        rowGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics);
        titleGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics);
    }

    public void setTime(long time) {
        this.time = time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        monthTitle = monthNames[calendar.get(Calendar.MONTH)];
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the offset is 0 to 6; it comes from the
        // given time's own weekday and becomes day 1's column.
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        int year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        markedDay = 0;
        useRectMarker = false;
        // Every day is scanned and the last qualifying one wins; useRectMarker, reset just above,
        // is set as a side effect of isSpecialDay.
        for (int i = 1; i <= daysInMonth; i++) {
            // Calendar.MONTH is zero-based, so one is added for the lunar conversion.
            boolean isSpecial = isSpecialDay(year, month + 1, i);
            if (isSpecial) {
                markedDay = i;
            }
        }
        calendar.clear();

        // The same Calendar is reused for the present date; today is stored even for other months,
        // but isToday also requires isCurrentMonth.
        calendar.setTimeInMillis(new Date().getTime());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        isCurrentMonth = year == currentYear && month == currentMonth;
        today = calendar.get(Calendar.DAY_OF_MONTH);
        if (isCurrentMonth) {
            // Created only for the current month, the only case where isToday can be true and
            // onDraw uses this Paint.
            todayPaint = new Paint(dayPaint);
            todayPaint.setColor(Color.WHITE);
        }
        invalidate();
    }

    public void setMonthTitleColor(int color) {
        monthTitlePaint.setColor(color);
    }

    protected boolean isToday(int day) {
        return isCurrentMonth && day == today;
    }

    private boolean isSpecialDay(int year, int month, int day) {
        try {
            int[] ymd = LunarCalendar.solarToLunar(year, month, day);
            // A day qualifies when its lunar day (ymd[2]) is 1; if the lunar month (ymd[1]) is
            // also 1, the marker becomes a rectangle instead of a dot.
            if (ymd[2] == 1) {
                if (ymd[1] == 1) {
                    useRectMarker = true;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset each draw because the today circle repaints this Paint with bgColor; it also
        // overrides any colour set through setMonthTitleColor.
        monthTitlePaint.setColor(textColor);
        canvas.drawText(monthTitle, 0, titleHeight, monthTitlePaint);

        int h = getHeight();
        int w = getWidth();

        float itemWidth = w / 7f;
        float startX = firstDayOffset * itemWidth;
        // Baseline of the first row: title height, then the title gap, then one day-text height.
        float offsetY = titleHeight + titleGap + dayHeight;
        for (int i = 1; i <= daysInMonth; i++) {
            if (isToday(i)) {
                float bgRadius = itemWidth / 2;
                monthTitlePaint.setColor(bgColor);
                canvas.drawCircle(startX + bgRadius + 1, offsetY - dayHeight / 2f + 1, bgRadius, monthTitlePaint);
            }
            // Example: itemWidth 40 and halfTextWidth 6 give day 5 width 6 and offset 17, and day
            // 15 width 12 and offset 14, centring both in the cell.
            float dayWidth = i > 9 ? halfTextWidth * 2f : halfTextWidth;
            float dayOffset = (itemWidth - dayWidth) / 2;
            // Reset per day because the marker branch recolours dayPaint with bgColor.
            dayPaint.setColor(textColor);
            canvas.drawText("" + i, startX + dayOffset, offsetY, isToday(i) ? todayPaint : dayPaint);
            if (!isToday(i) && i == markedDay) {
                if (useRectMarker) {
                    dayPaint.setColor(bgColor);
                    canvas.drawRect(startX + dayOffset, offsetY + dpToPx(1.5f), startX + dayOffset + dpToPx(10f), offsetY + dpToPx(1.5f) + dpToPx(2f), dayPaint);
                } else {
                    dayPaint.setColor(bgColor);
                    float radius = markRadius;
                    canvas.drawCircle(startX + itemWidth / 2, offsetY + dpToPx(1.5f) + radius, radius, dayPaint);
                }
            }
            startX += itemWidth;

            // Wraps after the Saturday column: with firstDayOffset 3, day 4 gives 7 % 7 == 0, so
            // days 1 to 4 fill the first row.
            if ((firstDayOffset + i) % 7 == 0) {
                offsetY += dayHeight + rowGap;
                startX = 0;
            }
        }
    }

    private float dpToPx(float dp) {
        Context context = getContext();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setMonthClickListener(MonthClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, time);
        }
    }

    public interface MonthClickListener {
        void onItemClick(View v, long time);
    }
}
