/*
 * Draws one week row of calendar cells over seven equal columns (a day number, a secondary label,
 * an optional dot and a corner tag) and shows or hides itself based on the vertical translation it
 * receives. bindWeek stores the WeekRow and row counts and derives maxTranslationY, and
 * updateTranslationY later applies the same visibility rule before moving the view; both report
 * the result to OnParasiteVisibilityListener. onDraw paints each day through drawDayNumber and
 * then drawDayLabel, sharing one Paint whose color, size and style each step resets. A tap inside
 * the touch slop marks the tapped column as today and reports it. It then either pages the
 * grandparent CalendarViewPager, for days of the next or previous month, or redraws.
 */
package com.wm.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wm.calendar.R2;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.DateMark;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.util.MonthPosition;

public class CalendarParasiteView extends View {
    private WeekRow week;
    private Paint paint;
    private OnSelectColListener colListener;
    // 需要显示在第几个week view下方
    private int showInRow;
    // 当前parasite上方有几个row
    private int maxRows;

    /**
     * Set in bindWeek to maxRows times the row height; any translation beyond it makes the view
     * visible.
     */
    private int maxTranslationY;

    /**
     * Scaled system touch slop: a gesture that moves less than this on both axes counts as a
     * column tap.
     */
    private int touchSlop;
    /**
     * Rounded coordinates of the last ACTION_DOWN, used at ACTION_UP both for the movement check
     * and to pick the column.
     */
    private int downX;
    private int downY;
    private int cellIndex;
    /**
     * Created lazily in drawTag and reused for every tag oval.
     */
    private RectF tagRect;
    private int smallTagColor;
    /**
     * Reused on each draw as the full-height bounds of a cell that carries a mark.
     */
    private Rect tmpRect = new Rect();
    private int backgroundColor;
    private OnParasiteVisibilityListener visibilityListener;
    private int mainTextNormalColor;
    private int mainTextSelectColor;
    private int mainTextCurrentColor;
    private int mainTextWeekendColor;
    private int secondTextCurrentColor;
    private int secondTextSelectColor;
    private int secondTextNormalColor;
    private int mainTextSize;
    private int secondTextSize;
    private int smallTagBgColor;
    private int smallTipColor;
    private int currentCellBgColor;
    private int selectCellBgColor;
    private int secondFestivalTextColor;
    private int festivalTextColor;

    public CalendarParasiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔
        initPaint();

    }

    /**
     * The size and color set here are overwritten before every draw; touch slop is read once
     * because it depends only on the device.
     */
    private void initPaint() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextSize(16);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * @param week
     * @param showInRow 对应显示在倒数第几行
     * @param cellIndex 第几个月份
     * @param maxRows   最大行数
     */
    void bindWeek(WeekRow week, int showInRow, int cellIndex, int maxRows) {
        this.week = week;
        this.showInRow = showInRow;
        this.maxRows = maxRows;
        this.cellIndex = cellIndex;
        // Example: maxRows 5 and a 48 px row give maxTranslationY 240.
        maxTranslationY = maxRows * getRowHeight();
        float ty = getTranslationY();
        int showInRowTy = showInRow * getRowHeight();
        // && binds tighter than ||: the view is visible when the current translation equals a
        // nonzero showInRow offset, or exceeds maxTranslationY. With showInRow 2 and 48 px rows,
        // ty 96 shows it, while ty 100 hides it unless 100 is above the maximum.
        if (showInRowTy > 0 && ty == showInRowTy || ty > maxTranslationY) {
            setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        } else {
            setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }
        invalidate();
    }

    /**
     * Only stores the row; visibility is recomputed at the next bindWeek or updateTranslationY.
     */
    public void setShowInRow(int row) {
        this.showInRow = row;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (week != null) {
            drawDays(canvas, week.days);
        }
    }

    /**
     * Day i is placed i column-widths from the left edge, and its number is painted before its
     * label.
     */
    private void drawDays(Canvas canvas, CalendarInfo[] days) {
        for (int i = 0; i < days.length; i++) {
            CalendarInfo day = days[i];
            drawDayNumber(canvas, day, i);
            drawDayLabel(canvas, day, i);
        }
    }

    private void drawDayLabel(Canvas canvas, CalendarInfo day, int x) {
        String text = day.getLabel();
        paint.setTextSize(secondTextSize);
        paint.setColor(secondTextNormalColor);
        float fWidth = paint.measureText(text);
        // Integer division: a 1080 px wide view gives 154 px columns, leaving 2 px unused at the
        // right.
        int width = getWidth() / 7;

        int startX = x * width;
        int centerX = startX + (int) ((width - fWidth) / 2);

        int top = getHeight();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        // The baseline is centred by font height, pushed down by cell_padding_top plus the text
        // size, then raised 4 dp. This places the label under the number that drawDayNumber draws
        // from the same centred base.
        int nTextY = (top - fontHeight) / 2
                + getDimenPx(R2.dimen.cell_padding_top) + secondTextSize
                - dpToPx(4);
        // Color precedence is today, festival, solar term, selected, then normal; the color set
        // before measureText only matters for measuring.
        if(day.isToday()){
            paint.setColor(secondTextSelectColor);
        }else if (day.isFestival()) {
            paint.setColor(festivalTextColor);
        } else if (day.isSolarTerm()) {
            paint.setColor(secondFestivalTextColor);
        } else if (day.isSelected()) {
            paint.setColor(secondTextCurrentColor);
        } else {
            paint.setColor(secondTextNormalColor);
        }
        canvas.drawText(text, centerX, nTextY, paint);
        // A day with any items gets a dot 6 dp below the label baseline, white on today's filled
        // circle and smallTipColor otherwise.
        if (!day.getItems().isEmpty()) {
            if(day.isToday()) {
                paint.setColor(Color.WHITE);
            }else{
                paint.setColor(smallTipColor);
            }
            drawDot(canvas, startX + width / 2, nTextY + dpToPx(6), paint);
        }
    }

    /**
     * The diameter is 4 dp truncated to pixels: at density 2.75 that is 11 px, giving a radius of
     * 5.
     */
    private void drawDot(Canvas canvas, int centerX, int y, Paint paint) {
        int redPointRadius = dpToPx(4) / 2;
        RectF circleRect = new RectF(centerX - redPointRadius, y - redPointRadius,
                centerX + redPointRadius, y + redPointRadius);
        canvas.drawOval(circleRect, paint);
    }

    private void drawDayNumber(Canvas canvas, CalendarInfo day, int x) {
        String text = String.valueOf(day.getDate().day);
        paint.setTextSize(mainTextSize);
        paint.setColor(mainTextNormalColor);
        float fWidth = paint.measureText(text);
        int width = getWidth() / 7;

        int startX = x * width;
        int endX = startX + width;
        int centerX = startX + (int) ((width - fWidth) / 2);

        int top = getHeight();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        // Centred by full font height and shifted down by cell_padding_top; drawDayLabel starts
        // from this same base.
        int nTextY = (top - fontHeight) / 2
                + getDimenPx(R2.dimen.cell_padding_top);

        // 选中或当前日期时绘制圆形背景
        if (day.isToday()) {
            // The circle is centred on the column middle and on the text baseline.
            drawSelectionCircle(day, canvas, startX + width / 2, nTextY - dpToPx(0), paint);
        } else if (day.isSelected()) {
            drawSelectionCircle(day, canvas, startX + width / 2, nTextY - dpToPx(0), paint);
        }

        // Color precedence is today, selected, isCurrent, then normal.
        if (day.isToday()) {
            paint.setColor(mainTextSelectColor);
        } else if (day.isSelected()) {
            paint.setColor(mainTextCurrentColor);
        } else if (day.isCurrent()) {
            paint.setColor(mainTextWeekendColor);
        } else {
            paint.setColor(mainTextNormalColor);
        }

        canvas.drawText(text, centerX, nTextY, paint);

        // A mark draws a tag in the top-right corner of the cell's full-height bounds.
        if (day.getMark() != null) {
            tmpRect.set(startX, 0, endX, top);
            drawTag(canvas, day.getMark(), tmpRect);
        }

    }

    private void drawTag(Canvas canvas, DateMark dateMark, Rect rect) {
        paint.setColor(dateMark.color);
        float tagMarginRight = getDimenPx(R2.dimen.week_tag_margin_right);
        float tagMarginTop = getDimenPx(R2.dimen.week_tag_margin_top);
        float tagSize = getDimenPx(R2.dimen.week_tag_size);
        if (tagRect == null) {
            tagRect = new RectF();
        }
        // The oval is tagSize square, inset tagMarginRight from the cell's right edge and
        // tagMarginTop from its top.
        tagRect.set(rect.right - tagMarginRight - tagSize, rect.top + tagMarginTop,
                rect.right - tagMarginRight, rect.top + tagMarginTop
                        + tagSize);
        canvas.drawOval(tagRect, paint);

        paint.setColor(Color.WHITE);
        float tagTextSize = getDimenPx(R2.dimen.week_tag_text_size);
        paint.setTextSize(tagTextSize);
        Paint.FontMetrics tagFontMetrics = paint.getFontMetrics();
        // Half the ascent-to-descent height minus the descent is the baseline offset that centres
        // the text vertically on the oval's centre.
        float diff = ((tagFontMetrics.descent - tagFontMetrics.ascent) / 2)
                - tagFontMetrics.descent;

        String count = dateMark.text;
        float countWidth = paint.measureText(count);
        // The x position is the oval's left edge plus half the text width, nudged 1.5 dp left; the
        // paint's text alignment is not changed anywhere in this class.
        float x = tagRect.left + countWidth / 2;
        x -= dpToPx(1.5f);

        canvas.drawText(count, x, tagRect.centerY() + diff, paint);
    }

    /**
     * 绘制圆形背景
     * @param day
     */
    private void drawSelectionCircle(CalendarInfo day, Canvas canvas, int x, int y,
            Paint paint) {
        // Today gets a filled circle in selectCellBgColor; a selected day gets a 1 dp ring in
        // currentCellBgColor.
        if (day.isToday()) {
            paint.setColor(selectCellBgColor);
        } else if (day.isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(1f));
            paint.setColor(currentCellBgColor);
        }
        // Example: a 48 px row at density 2 gives a radius of (48 - 24) / 2 = 12 px.
        int radius = (getRowHeight() - dpToPx(12)) / 2;
        RectF circleRect = new RectF(x - radius, y - radius, x + radius,
                y + radius);
        canvas.drawOval(circleRect, paint);
        // The style is reset to FILL because the same paint is used next for text and for other
        // shapes.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getActionIndex();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before truncating rounds to the nearest pixel.
                downY = (int) (event.getY() + 0.5f);
                downX = (int) (event.getX() + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // The same rounding is applied here, so both deltas compare like with like.
                float deltaX = event.getX() + 0.5f - downX;
                float deltaY = event.getY() + 0.5f - downY;
                if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                    // Example: with 154 px columns, x 400 gives column 2.
                    int col = downX / (getWidth() / 7);
                    // The leftover pixels at the right edge give column 7 (for example x 1078 with
                    // 154 px columns), and such taps are ignored.
                    if (col < 7) {
                        // Clears the today flag on every day so that only the tapped day carries
                        // it, and the today styling then follows the tap.
                        for (int i = 0; i < week.days.length; i++) {
                            week.days[i].setToday(false);
                        }
                        week.days[col].setToday(true);
                        if (colListener != null) {
                            // The listener receives maxRows as its row argument.
                            colListener.onColSelected(maxRows, col);
                        }
                        // The cast fails with ClassCastException unless the grandparent is a
                        // CalendarViewPager.
                        CalendarViewPager calendarViewPager = (CalendarViewPager) getParent()
                                .getParent();
                        PagerAdapter adapter = calendarViewPager.getAdapter();
                        // Days of the next or previous month hand their date and column to the
                        // adapter and refresh every page; days of this month are just redrawn.
                        if (week.days[col].getMonthPosition() == MonthPosition.NEXT_MONTH) {
                            if(adapter != null) {
                                ((CalendarPagerAdapter)adapter).pageForward(week.days[col].getDate(), col);
                                calendarViewPager.refreshAll();
                            }
                         } else if (week.days[col].getMonthPosition() == MonthPosition.PAST_MONTH) {
                             if(adapter != null) {
                                 ((CalendarPagerAdapter)adapter).pageBackward(week.days[col].getDate(),col);
                                 calendarViewPager.refreshAll();
                             }
                        } else {
                            invalidate();
                        }
                    }
                }
                break;
        }
        // Consuming every event keeps the gesture routed here, so ACTION_UP arrives after
        // ACTION_DOWN.
        return true;
    }

    /**
     * 获取dimen配置
     * @param dimenId
     * @return
     */
    private int getDimenPx(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Truncates toward zero: 1.5 dp at density 2.75 gives 4 px.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // 计算每行高度
    private int getRowHeight() {
        return CalendarHelper.getCellHeight(getContext());
    }

    /**
     * Does nothing until a week is bound. The visibility is decided from the new ty before the
     * view moves, using the showInRow and maxTranslationY current at the time of the call.
     */
    public void updateTranslationY(int ty) {
        if (week == null) {
            return;
        }
        int showInRowTy = showInRow * getRowHeight();
        if (showInRowTy > 0 && ty == showInRowTy || ty > maxTranslationY) {
            setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }

        } else {
            setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }

        setTranslationY(ty);
    }

    /**
     * Receives the tapped column; row is the maxRows value passed to bindWeek.
     */
    public interface OnSelectColListener {

        /**
         * @param row 倒数第几行
         * @param col
         */
        void onColSelected(int row, int col);

    }

    /**
     * These style setters only store values and do not invalidate, so a change appears at the next
     * draw.
     */
    public void setMainTextNormalColor(int mainTextNormalColor) {
        this.mainTextNormalColor = mainTextNormalColor;
    }

    public void setMainTextSelectColor(int mainTextSelectColor) {
        this.mainTextSelectColor = mainTextSelectColor;
    }

    public void setMainTextCurrentColor(int mainTextCurrentColor) {
        this.mainTextCurrentColor = mainTextCurrentColor;
    }

    public void setMainTextWeekendColor(int mainTextWeekendColor) {
        this.mainTextWeekendColor = mainTextWeekendColor;
    }

    public void setSecondTextCurrentColor(int secondTextCurrentColor) {
        this.secondTextCurrentColor = secondTextCurrentColor;
    }

    public void setSecondTextSelectColor(int secondTextSelectColor) {
        this.secondTextSelectColor = secondTextSelectColor;
    }

    public void setSecondTextNormalColor(int secondTextNormalColor) {
        this.secondTextNormalColor = secondTextNormalColor;
    }

    public void setMainTextSize(int mainTextSize) {
        this.mainTextSize = mainTextSize;
    }

    public void setSecondTextSize(int secondTextSize) {
        this.secondTextSize = secondTextSize;
    }

    public void setSmallTagBgColor(int color) {
        this.smallTagBgColor = color;
    }

    public void setSmallTagColor(int color) {
        this.smallTagColor = color;
    }

    public void setSmallTipColor(int color) {
        this.smallTipColor = color;
    }

    public void setCurrentCellBgColor(int currentCellBgColor) {
        this.currentCellBgColor = currentCellBgColor;
    }

    public void setSelectCellBgColor(int selectCellBgColor) {
        this.selectCellBgColor = selectCellBgColor;
    }

    public void setOnSelectColCallback(OnSelectColListener listener) {
        this.colListener = listener;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setOnParasiteVisibilityListener(OnParasiteVisibilityListener l) {
        visibilityListener = l;
    }

    /**
     * Called with true after the view is set VISIBLE and with false after it is set GONE, on every
     * bind and translation update, whether or not the visibility changed.
     */
    public interface OnParasiteVisibilityListener {

        void onVisibilityChanged(boolean visibility);
    }

    public void setFestivalTextColor(int color) {
        this.festivalTextColor = color;
    }

    public void setSecondFestivalTextColor(int color) {
        this.secondFestivalTextColor = color;
    }
}
