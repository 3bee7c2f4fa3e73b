/*
 * Draws a seven-column calendar grid from an array of WeekRow rows and lets the user drag it
 * between a collapsed height (cell height times row count plus bottom padding) and a caller-set
 * finalHeight. Touch moves feed a VelocityTracker. Vertical drags add to scrollOffset, which a
 * Handler loop drains into currentContentHeight, and on release a ValueAnimator settles the height
 * at one end. Taps are mapped to a row and column from the current height, update the selection
 * flags in the CalendarInfo cells, and push the selected week to the CalendarParasiteView, which
 * is redrawn whenever this view is. Selection changes reach an OnSelectDayListener, and height
 * progress reaches every registered OnScrollListener. setParasite must run before any selection,
 * week-mode or forwarding colour setter, because those call the parasite with no null check.
 */
package com.wm.calendar.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.wm.calendar.R;
import com.wm.calendar.component.CalendarPagerAdapter;
import com.wm.calendar.component.CalendarDataHolder;
import com.wm.calendar.component.CalendarViewPager;
import com.wm.calendar.model.CalendarDate;
import com.wm.calendar.model.CalendarInfo;
import com.wm.calendar.model.CalendarTypes;
import com.wm.calendar.model.DateMark;
import com.wm.calendar.model.DayCell;
import com.wm.calendar.model.WeekRow;
import com.wm.calendar.util.CalendarHelper;
import com.wm.calendar.util.DateUtils;
import com.wm.calendar.util.MonthPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历主视图：绘制日历单元格，处理展开收起的滑动与日期点击，并将选中结果同步到 {@link CalendarParasiteView}
 */
public class CalendarView extends View implements CalendarParasiteView.OnSelectColListener {
    /**
     * 视图的最小 fling 速度
     */
    private int minFlingVelocity;
    /**
     * 视图的最大 fling 速度
     */
    private int maxFlingVelocity;
    /**
     * 触摸事件的有效长度，手指移动距离小于此值视为点击
     */
    private int touchSlop;
    /**
     * 记录手指触摸屏幕点的位置
     */
    private int touchDownX;
    /**
     * 记录手指触摸屏幕点的位置
     */
    private int touchDownY;


    /**
     * Colours below are read from styled attributes in readAttributes or set through setters, and
     * most are also forwarded to the parasite; festivalTextColor, bookInfoTextColor and
     * secondFestivalTextColor have no attribute and stay 0 until their setters are called.
     */
    private int backgroundColor;
    private int mainTextNormalColor;
    private int mainTextSelectColor;
    private int mainTextCurrentColor;
    private int mainTextWeekendColor;
    private int secondTextCurrentColor;
    private int secondTextSelectColor;
    private int secondTextNormalColor;
    /**
     * Pixel sizes; mainTextSize defaults to CalendarHelper.getDaySize when the attribute is
     * missing.
     */
    private int mainTextSize;
    private int secondTextSize;
    private int smallTagBgColor;
    private int smallTagColor;
    private int smallTipColor;
    private int lineColor;
    private int currentCellBgColor;
    private int selectCellBgColor;
    private int festivalTextColor;
    private int bookInfoTextColor;
    private int secondFestivalTextColor;


    /**
     * 日历类型，月历 {@link com.wm.calendar.model.CalendarTypes.ViewMode#MONTH} or 周历 {@link com.wm.calendar.model.CalendarTypes.ViewMode#WEEK}
     */
    private CalendarTypes.ViewMode calendarType = CalendarTypes.ViewMode.MONTH;
    /**
     * 整个视图当前显示元素的可见坐标，大小
     */
    private Rect visibleRect;
    /**
     * 日历数据渲染
     */
    private CalendarDataHolder calendarRender;
    /**
     * 记录手指上一 Touch 事件中的坐标
     */
    private int lastTouchY;
    /**
     * 记录手指触发的滑动事件方向，0 表示没有滑动或者还未开始滑动
     */
    private int scrollDirection = 0;
    /**
     * 记录滑动的移动距离
     */
    private float scrollOffset;
    /**
     * 开始滑动时，根据用户 touch 事件中的初始速度，然后根据此速度计算滑动时的移动距离速度
     */
    private float scrollSpeed;
    /**
     * 日历界面当前的高度
     */
    private float currentContentHeight;
    /**
     * 日历界面要到达的最终高度
     */
    private float finalHeight;
    /**
     * 绘制用的画笔
     */
    private Paint textPaint;

    /**
     * Paint for the strip under the content; drawShadow gives it a new gradient shader on every
     * frame it runs.
     */
    private Paint shadowPaint;
    /**
     * 当前选中的行
     */
    private int selectedRowIndex = -1;
    /**
     * 当前显示所在的行
     */
    private int currentRowIndex = -1;
    /**
     * 当前选中的列
     */
    private int selectedColIndex = -1;
    /**
     * 周历模式下显示在视图中的第几行
     */
    private int weekModeShowInRow = -1;
    /**
     * 结果反馈监听
     */
    private OnSelectDayListener onSelectDayListener;
    /**
     * 是否开启滑动，默认开启，可通过 {@link #setEnableScroll(boolean)} 修改
     */
    private boolean enableScroll = true;
    /**
     * 日历数据，每个元素为一行(一周)
     */
    private WeekRow[] weeks;
    /**
     * 当前日历行数
     */
    private int currentRow;
    /**
     * {@link #currentContentHeight} 与 {@link #finalHeight} 变化时产生的动画，该动画控制日历界面展开收起时的回弹效果
     */
    private ValueAnimator heightAnimator;
    /**
     * {@link CalendarParasiteView} 类实例，用于该视图展示日历界面外的补充 UI
     */
    private CalendarParasiteView parasite;
    /**
     * 日历内容底部留白
     */
    public static int bottomPadding;
    /**
     * 统一滑动监听
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<>();
    /**
     * 背景透明
     */
    private boolean backgroundIsTransparent;
    /**
     * 是否显示Shadow
     */
    private boolean hasShadow;
    /**
     * 当前日期
     */
    private CalendarDate today = new CalendarDate();
    /**
     * 星期角标的 Rect
     */
    private RectF weekTagRect;
    /**
     * 星期角标(日历 Item 的标签)显示 Rect
     */
    private Rect dayTagRect = new Rect();
    /**
     * 是否绘制角标
     */
    private boolean drawWeekTags = true;
    /**
     * 是否绘制选中 Row
     */
    private boolean drawSelectedRow = true;
    /**
     * 是否绘制事件列表
     */
    private boolean drawBookInfos = true;

    /**
     * This two-argument constructor is the only one, so the view needs an AttributeSet, as in XML
     * inflation; all setup happens in readAttributes.
     */
    public CalendarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }


    /**
     * Frame loop for finger drags: each message moves up to scrollSpeed pixels out of scrollOffset
     * into currentContentHeight, then reposts itself, so the loop runs until scrollOffset reaches
     * 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // animateTo sends -1; such a message does no step and posts nothing further.
            if (msg.what == -1) {
                return;
            }
            // The self-posting loop ends here, once the pending offset has been used up.
            if (scrollOffset == 0) {
                return;
            }
            // Step size is the finger speed with a floor of 0.1 px, so a near-zero velocity still
            // moves. Example: a velocity of 1200 px/s gives scrollSpeed 60 and a step of 60 px per
            // message.
            float delta = (float) Math.max(0.1, scrollSpeed);
            // Direction comes from the sign of the last velocity, not of scrollOffset; if the two
            // disagree, the clamp sets the offset to 0 at once and the loop stops after this step.
            if (scrollDirection > 0) {
                scrollOffset -= delta;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                currentContentHeight += delta;
                if (currentContentHeight > finalHeight) {
                    currentContentHeight = finalHeight;
                }
            } else if (scrollDirection < 0) {
                // Upward case mirrors the downward one: the height shrinks toward the collapsed
                // height and the negative offset rises toward 0.
                scrollOffset += delta;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                currentContentHeight -= delta;
                if (currentContentHeight < getCalendarContentInitHeight()) {
                    currentContentHeight = getCalendarContentInitHeight();
                }
            }
            //通知滑动进度
            if (!scrollListeners.isEmpty()) {
                // Progress is (height - collapsed) / (final - collapsed), with the numerator
                // rounded to whole pixels. Example: collapsed 300, final 600, height 450.4 gives
                // 150 / 300 = 0.5; results below 0.001 are reported as 0.
                float rate = Math.round(currentContentHeight - getCalendarContentInitHeight()) / (finalHeight - getCalendarContentInitHeight());
                rate = rate < 0.001 ? 0 : rate;
                for (OnScrollListener listener : scrollListeners) {
                    if (listener != null) {
                        listener.onScrollProgress(currentContentHeight, rate);
                    }
                }
            }
            invalidate();
            // Reposts with no delay, so steps run back to back on the message queue rather than
            // once per frame.
            sendEmptyMessage(0);
        }
    };

    /**
     * Adds a sixth of the finger movement to the pending offset and starts the loop. Example: a 60
     * px drag adds 10 px. Each call posts one more message and each message reposts itself, so
     * calls made while the loop runs add further chains; all of them stop once scrollOffset is 0.
     */
    private void scrollBy(final float dy) {
        scrollOffset += (dy / 6);
        scrollHandler.sendEmptyMessage(0);
    }

    /**
     * When false, drags no longer change the height and release no longer settles it; taps still
     * select days.
     */
    public void setEnableScroll(final boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public WeekRow[] getWeeks() {
        return weeks;
    }

    public CalendarTypes.ViewMode getCalendarType() {
        return calendarType;
    }

    /**
     * Re-derives the selection from the cell flags before returning, so it reflects flags set
     * directly on the CalendarInfo cells; requires weeks to be set.
     */
    public int getSelectedRowIndex() {
        updateSelection(weeks);
        return selectedRowIndex;
    }

    public int getSelectedColIndex() {
        updateSelection(weeks);
        return selectedColIndex;
    }

    /**
     * Returns the cached column without rescanning the cells, unlike getSelectedColIndex.
     */
    public int getCurrentShowColIndex() {
        return selectedColIndex;
    }

    /**
     * 根据数据( {@link CalendarInfo#isSelected()} / {@link CalendarInfo#isToday()} )更新 UI 的选中行列
     *
     * @param currentWeeks 日历数据
     */
    private void updateSelection(final WeekRow[] currentWeeks) {
        //优先使用已选中的日期，没有选中项时再使用今天所在的位置
        for (int i = 0; i < currentWeeks.length; i++) {
            // First pass: the first selected cell in row-major order wins and sets the row, column
            // and current row together.
            CalendarInfo[] currentDays = currentWeeks[i].days;
            for (int j = 0; j < currentDays.length; j++) {
                if (currentDays[j].isSelected()) {
                    selectedColIndex = j;
                    selectedRowIndex = i;
                    currentRowIndex = i;
                    return;
                }
            }
        }
        // Today's cell is only a fallback when no selection was recorded before; if
        // selectedRowIndex already holds a value, the old indices stay even when no cell is
        // flagged now, and with neither found they stay -1.
        if (selectedRowIndex == -1) {
            for (int i = 0; i < currentWeeks.length; i++) {
                CalendarInfo[] currentDays = currentWeeks[i].days;
                for (int j = 0; j < currentDays.length; j++) {
                    if (currentDays[j].isToday()) {
                        selectedColIndex = j;
                        selectedRowIndex = i;
                        currentRowIndex = i;
                        return;
                    }
                }
            }
        }
    }

    public float getCurrentContentHeight() {
        return currentContentHeight;
    }

    private void readAttributes(final AttributeSet attrs) {
        // Switches the view to a software layer, so all canvas drawing here runs on the CPU.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Missing attributes fall back to black, white, red or blue defaults; the TypedArray is
        // recycled right after the last read.
        final TypedArray tp = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);
        mainTextNormalColor = tp.getColor(R.styleable.CalendarView_main_text_normal_color, Color.BLACK);
        mainTextSelectColor = tp.getColor(R.styleable.CalendarView_main_text_select_color, Color.BLACK);
        mainTextCurrentColor = tp.getColor(R.styleable.CalendarView_main_text_current_color, Color.BLACK);
        mainTextWeekendColor = tp.getColor(R.styleable.CalendarView_main_text_weekend_color, Color.BLACK);
        mainTextSize = tp.getDimensionPixelSize(R.styleable.CalendarView_main_text_size, CalendarHelper.getDaySize(getContext()));
        backgroundColor = tp.getColor(R.styleable.CalendarView_background_color, Color.WHITE);
        secondTextCurrentColor = tp.getColor(R.styleable.CalendarView_second_text_current_color, Color.BLACK);
        secondTextSelectColor = tp.getColor(R.styleable.CalendarView_second_text_select_color, Color.BLACK);
        secondTextNormalColor = tp.getColor(R.styleable.CalendarView_second_text_normal_color, Color.BLACK);
        secondTextSize = tp.getDimensionPixelSize(R.styleable.CalendarView_second_text_size, getResources().getDimensionPixelSize(R.dimen.calendar_second_day_size));
        lineColor = tp.getColor(R.styleable.CalendarView_line_color, Color.BLACK);
        currentCellBgColor = tp.getColor(R.styleable.CalendarView_current_cell_bg_color, Color.RED);
        selectCellBgColor = tp.getColor(R.styleable.CalendarView_select_cell_bg_color, Color.RED);
        smallTagBgColor = tp.getColor(R.styleable.CalendarView_small_tag_bg_color, Color.RED);
        smallTagColor = tp.getColor(R.styleable.CalendarView_small_tag_color, Color.RED);
        smallTipColor = tp.getColor(R.styleable.CalendarView_small_tip_color, Color.BLUE);
        // bottomPadding is static, so the most recently constructed CalendarView sets it for every
        // instance; the default is 10 dp.
        bottomPadding = tp.getDimensionPixelSize(R.styleable.CalendarView_paddingBottom, dpToPx(10));
        tp.recycle();
        // touchSlop decides what counts as a tap and the tolerance of isFullyExpanded, and
        // maxFlingVelocity caps every velocity the tracker computes.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        // One shared paint serves text, circles, lines and backgrounds; each draw method sets the
        // colour, size, alpha and style it needs, and several reset the style to FILL afterwards
        // so later draws are not stroked.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setTextSize(16);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * 设置日历数据，并根据行数设置高度
     *
     * @param rows 日历单元格绑定数据
     * @param anim 为 true 时高度直接设为最终高度
     */
    public void setWeeksWithRow(final WeekRow[] rows, boolean anim) {
        // Order matters: the rows and row count must be in place before updateSelection, and the
        // height depends on currentRow through getCalendarContentInitHeight.
        weeks = rows;
        // With anim true the height jumps to finalHeight; otherwise it resets to the collapsed
        // height.
        setRowAndHeight(rows.length, anim);
        updateSelection(rows);
    }

    /**
     * Same as setWeeksWithRow with false, so the height always resets to collapsed.
     */
    public void setWeeks(final WeekRow[] weeks) {
        this.weeks = weeks;
        setRowAndHeight(weeks.length, false);
        updateSelection(weeks);
    }


    /**
     * 设置周视图的显示行数，为负数时显示在最后一行
     *
     * @param rowIndex 行数
     */
    public void setWeekModeShowInRowIndex(int rowIndex) {
        // No-op until week data has been set.
        if (weeks == null || weeks.length == 0) {
            return;
        }
        // A non-negative index is stored even past the last row, but the parasite row is moved
        // only when it lies inside weeks; the week bound is the one at currentRowIndex, not at
        // rowIndex.
        if (rowIndex >= 0) {
            weekModeShowInRow = rowIndex;
            if (rowIndex < weeks.length) {
                parasite.setShowInRow(rowIndex);
            }
            // Needs currentRowIndex set by an earlier selection or by updateSelection finding
            // today; at -1 the array access throws.
            parasite.bindWeek(weeks[currentRowIndex], rowIndex, 0, currentRowIndex);
        } else {
            // A negative index means the last row; a six-row month puts the week strip at row 5.
            weekModeShowInRow = getRow() - 1;
            parasite.setShowInRow(getRow() - 1);
            parasite.bindWeek(weeks[currentRowIndex], getRow() - 1, 0, currentRowIndex);
        }
    }

    public void setCalendarRender(final CalendarDataHolder calendarRender) {
        this.calendarRender = calendarRender;
    }

    /**
     * Copies the attribute-read colours and sizes into the parasite and registers this view for
     * its column callback, so values read at construction reach it; afterwards the setters forward
     * changes directly.
     */
    public void setParasite(final CalendarParasiteView parasite) {
        this.parasite = parasite;
        parasite.setBackgroundColor(backgroundColor);
        parasite.setMainTextSize(mainTextSize);
        parasite.setMainTextCurrentColor(mainTextCurrentColor);
        parasite.setMainTextNormalColor(mainTextNormalColor);
        parasite.setMainTextSelectColor(mainTextSelectColor);
        parasite.setMainTextWeekendColor(mainTextWeekendColor);
        parasite.setSecondTextCurrentColor(secondTextCurrentColor);
        parasite.setSecondTextNormalColor(secondTextNormalColor);
        parasite.setSecondTextSelectColor(secondTextSelectColor);
        parasite.setSecondTextSize(secondTextSize);
        parasite.setSmallTagBgColor(smallTagBgColor);
        parasite.setSmallTagColor(smallTagColor);
        parasite.setSmallTipColor(smallTipColor);
        parasite.setSelectCellBgColor(selectCellBgColor);
        parasite.setCurrentCellBgColor(currentCellBgColor);
        parasite.setOnSelectColCallback(this);
    }

    /**
     * 按比例设置视图高度，0 为初始高度，1 为 {@link #finalHeight}
     *
     * @param ratio 高度比例
     */
    public void setHeightRatio(final float ratio) {
        // Maps ratio linearly onto the range between collapsed and final height. Example:
        // collapsed 300, final 600, ratio 0.25 gives 300 + 75 = 375. The ratio is not clamped, so
        // values outside 0 to 1 place the height beyond either end.
        currentContentHeight = finalHeight - getCalendarContentInitHeight();
        final float total = currentContentHeight;
        final float offset = ratio * total;
        currentContentHeight = getCalendarContentInitHeight() + offset;
        invalidate();
    }

    public void setCalendarType(final CalendarTypes.ViewMode calendarType) {
        this.calendarType = calendarType;
    }

    /**
     * Counts as expanded within touchSlop pixels of finalHeight. Example: touchSlop 24 and final
     * 600 make any height from 576 up return true.
     */
    public boolean isFullyExpanded() {
        return currentContentHeight + touchSlop >= finalHeight;
    }

    public float getHeightRatio() {
        // Same formula as the listener progress but without rounding or the 0.001 snap; when
        // finalHeight equals the collapsed height the float division gives NaN or infinity instead
        // of throwing.
        return (currentContentHeight - getCalendarContentInitHeight()) / (finalHeight - getCalendarContentInitHeight());
    }

    public int getRow() {
        return currentRow;
    }

    /**
     * 设置视图行数，以及高度
     *
     * @param row      行数
     * @param toFinalHeight 为 true 时高度设为最终高度，否则设为初始高度
     */
    public void setRowAndHeight(final int row, boolean toFinalHeight) {
        // The row count must be set first, because getCalendarContentInitHeight reads currentRow.
        currentRow = row;
        if (toFinalHeight) {
            currentContentHeight = finalHeight;
        } else {
            currentContentHeight = getCalendarContentInitHeight();
        }
    }


    public float getFinalHeight() {
        return finalHeight;
    }

    /**
     * Changes neither currentContentHeight nor the drawing; while it is 0 dragging is off, since
     * onTouchEvent requires finalHeight > 0.
     */
    public void setFinalHeight(float finalHeight) {
        this.finalHeight = finalHeight;
    }

    public void setDrawSelectedRow(boolean drawSelected) {
        // Redraws only when the value actually changes.
        if (drawSelected != drawSelectedRow) {
            this.drawSelectedRow = drawSelected;
            invalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Order is background, grid lines, cells, then shadow, so the lines sit under the text and
        // the shadow on top of everything.
        drawBackground(canvas);
        drawGrid(canvas);
        drawWeeks(canvas);
        if (hasShadow) {
            drawShadow(canvas);
        }
    }

    private void drawShadow(Canvas canvas) {
        // The gradient spans 2 dp downward from the rounded content bottom, so the strip lies just
        // below the calendar area.
        LinearGradient shader = new LinearGradient(getWidth() / 2, Math.round(currentContentHeight), getWidth() / 2, Math.round(currentContentHeight) + dpToPx(2),
                0x37000000, 0x03000000, Shader.TileMode.CLAMP);
        shadowPaint.setShader(shader);
        canvas.drawRect(0, Math.round(currentContentHeight), getWidth(), Math.round(currentContentHeight) + dpToPx(2), shadowPaint);
    }

    /**
     * 绘制所有行
     *
     * @param canvas 画布
     */
    private void drawWeeks(final Canvas canvas) {
        // Nothing is drawn until week data exists.
        if (weeks == null || weeks.length == 0) {
            return;
        }
        for (int i = 0, len = weeks.length; i < len; i++) {
            final CalendarInfo[] days = weeks[i].days;
            // When drawSelectedRow is false the selected row is skipped, leaving it empty in this
            // view.
            if (i != selectedRowIndex || drawSelectedRow) {
                drawWeek(canvas, days, i);
            }
        }
    }

    /**
     * 绘制一行日历
     *
     * @param canvas 画布
     * @param infos  数据信息
     * @param row    数据绑定对应的行数
     */
    private void drawWeek(final Canvas canvas, final CalendarInfo[] infos, final int row) {
        // The translation is undone with restoreToCount, so each row starts from the canvas
        // origin.
        final int checkPoint = canvas.save();
        //计算当前高度下该行的偏移
        int rows = weeks.length;
        int cellHeightOnAnimEnd = getCalendarContentInitHeight() / weeks.length;
        // rate runs from 1 when collapsed to 0 when fully expanded; it scales how much
        // bottomPadding is removed before the height is divided among the rows.
        float rate = 1 - (currentContentHeight - getCalendarContentInitHeight()) / (finalHeight - getCalendarContentInitHeight());
        // Row top = (height - bottomPadding * rate) / rows * row. Example: 5 rows, cell 60,
        // padding 10 give a collapsed height of 310, rate 1 and a row pitch of (310 - 10) / 5 =
        // 60; at a final height of 610, rate is 0 and the pitch is 122.
        canvas.translate(0, (currentContentHeight - bottomPadding * rate) / rows * row);
        // The number is drawn before the label, so the dot and event strips paint over the
        // selection circle.
        for (int i = 0; i < infos.length; i++) {
            final CalendarInfo info = infos[i];
            drawDayNumber(canvas, info, i);
            drawDayLabel(canvas, info, i);
        }
        canvas.restoreToCount(checkPoint);
    }

    /**
     * Event strips show only in the last 3 × 13 dp before full height, fading in with rate from 0
     * to 1. Example: density 2 gives a 78 px window; with finalHeight 600 nothing shows below 522,
     * and at 561 rate is 1 - 39 / 78 = 0.5.
     */
    private void drawBookInfoList(Canvas canvas, CalendarInfo info, int col, int top) {
        if (currentContentHeight < finalHeight - dpToPx(13) * 3) {
            return;
        }
        float rate = 1 - (finalHeight - currentContentHeight) / (dpToPx(13) * 3);
        // Cell width uses integer division, matching the tap mapping and the other draw methods.
        int w = getWidth() / 7;
        int alpha = 255;
        ArrayList<DayCell> itemQueue = info.getItems();
        // Positions are local to the row, because drawWeek has already translated the canvas;
        // every strip must end inside this row pitch.
        int cellHeightOnAnimEnd = (int) (currentContentHeight / weeks.length);
        Rect itemRect = new Rect();
        // Days outside the current month draw at alpha 126 of 255.
        if (info.getMonthPosition() != MonthPosition.CURRENT_MONTH)
            alpha = 126;
        else alpha = 255;
        // start counts the strips actually drawn; it places the filtered items and gives the
        // overflow count.
        int start = 0;
        for (int i = 0; i < itemQueue.size(); i++) {
            DayCell item = itemQueue.get(i);
            if (drawBookInfos) {
                //当前项的顶部(上偏移 10%cellHeightOnAnimEnd, 每个item高度 13dp, 间距 2dp)
                int yTop = (int) (cellHeightOnAnimEnd * 0.1f) + i * dpToPx(2) + i * dpToPx(13) + top;
                int yBottom = (int) (cellHeightOnAnimEnd * 0.1f) + i * dpToPx(2) + (i + 1) * dpToPx(13) + top;
                // Example: density 2, row 120, top 50: item 0 spans 62 to 88, item 1 spans 92 to
                // 118, and item 2 would end at 148 > 120, so the loop stops and the rest go to the
                // overflow badge.
                if (yBottom > cellHeightOnAnimEnd) {
                    break;
                } else {
                    itemRect.set(col * w, yTop, (col + 1) * w, yBottom);
                }
                // drawBookInfo insets this rect in place; it is set again before the next strip.
                drawBookInfo(canvas, item, itemRect, alpha, rate);
                start++;
            } else {
                // With drawBookInfos off, only kind 1 items are drawn, placed by the count drawn
                // so far, so skipped items leave no empty slots.
                if (item.getKind() == 1) {
                    //当前项的顶部(上偏移 10%cellHeightOnAnimEnd, 每个item高度 13dp, 间距 2dp)
                    int yTop = (int) (cellHeightOnAnimEnd * 0.1f) + start * dpToPx(2) + start * dpToPx(13) + top;
                    //当前项的底部
                    int yBottom = (int) (cellHeightOnAnimEnd * 0.1f) + start * dpToPx(2) + (start + 1) * dpToPx(13) + top;
                    if (yBottom > cellHeightOnAnimEnd) {
                        break;
                    } else {
                        itemRect.set(col * w, yTop, (col + 1) * w, yBottom);
                    }
                    drawBookInfo(canvas, item, itemRect, alpha, rate);
                    start++;
                }
            }
        }

        // The overflow badge shows only at exactly full height. Example: 5 items with 2 drawn show
        // +3 in the bottom 11 dp of the cell.
        if (start < itemQueue.size()) {
            if (finalHeight == currentContentHeight) {
                itemRect.set(col * w, cellHeightOnAnimEnd - dpToPx(11), (col + 1) * w, cellHeightOnAnimEnd);
                drawMoreCount(canvas, itemRect, itemQueue.size() - start, alpha);
            }
        }
        // Restores full alpha and fill style on the shared paint for the cells drawn after this
        // one.
        textPaint.setAlpha(255);
        textPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * The badge is right-aligned in the cell and as wide as the text plus 4 dp; the rect is filled
     * with the tag colour, then the count is written in white 2 dp from its left edge.
     */
    private void drawMoreCount(Canvas canvas, Rect rect, int count, int alpha) {
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.book_info_tag_color));
        textPaint.setTextSize(dpToPx(8));
        textPaint.setAlpha(alpha);
        float width = textPaint.measureText("+" + count);
        rect.left = (int) (rect.right - width - dpToPx(4));
        canvas.drawRect(rect, textPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Same baseline centring as in drawBookInfo, so the count sits on the rect's vertical
        // centre.
        float baseline = (fm.descent - fm.ascent) / 2 - fm.descent;
        float textY = rect.centerY() + baseline;
        textPaint.setColor(Color.WHITE);
        // Alpha is reapplied because setColor replaced it.
        textPaint.setAlpha(alpha);
        canvas.drawText("+" + count, rect.left + dpToPx(2), textY, textPaint);
    }

    /**
     * 在日历内的子事件
     *
     * @param canvas 画布
     * @param item   事件数据
     * @param rect   绘制区域
     * @param alpha  透明度
     * @param rate   展开进度
     */
    private void drawBookInfo(Canvas canvas, DayCell item, Rect rect, int alpha, float rate) {
        // Alpha is reapplied after every setColor, because setColor replaces it.
        textPaint.setColor(item.color);
        textPaint.setAlpha((int) (alpha * rate));
        // Shrinks the strip by 2 px on every side, leaving gaps between neighbouring strips; the
        // clip below uses the smaller rect.
        rect.inset(2, 2);
        // Kind 2 draws only a 1 dp underline in the item colour with text in bookInfoTextColor;
        // any other kind fills the whole strip and writes white text on it.
        if (item.getKind() == 2) {
            canvas.drawRect(rect.left, rect.bottom - dpToPx(1), rect.right, rect.bottom, textPaint);
            textPaint.setColor(bookInfoTextColor);
        } else {
            canvas.drawRect(rect, textPaint);
            textPaint.setColor(Color.WHITE);
        }
        textPaint.setAlpha((int) (alpha * rate));
        int checkPoint = canvas.save();
        // The clip keeps long labels inside their strip; restoreToCount removes it afterwards.
        canvas.clipRect(rect);
        textPaint.setTextSize(getDimensionPixel(R.dimen.schedule_text_size));
        // 文字在区域内垂直居中的基线偏移
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Example: ascent -20 and descent 6 give (6 + 20) / 2 - 6 = 7, so the baseline sits 7 px
        // below the strip's centre and the glyphs appear centred.
        float baseline = (fm.descent - fm.ascent) / 2 - fm.descent;
        float textY = rect.centerY() + baseline;
        canvas.drawText(item.label, rect.left + dpToPx(1), textY, textPaint);
        canvas.restoreToCount(checkPoint);
    }

    /**
     * 绘制日期下方的副文本、事件小圆点及事件列表
     *
     * @param canvas    画布
     * @param info      绑定数据
     * @param colNumber 日历单元格所在的列
     */
    private void drawDayLabel(final Canvas canvas, final CalendarInfo info, final int colNumber) {
        final String label = info.getLabel();
        // The size must be set before measuring the label width.
        textPaint.setTextSize(secondTextSize);
        textPaint.setColor(secondTextNormalColor);
        float labelWidth = textPaint.measureText(label);
        final int width = getWidth();
        // Horizontal centring is the column's left edge plus half the leftover width. Example:
        // width 1080 gives 154 px columns, column 2 starts at 308, and a 40 px label starts at 308
        // + 57 = 365.
        final int offsetX = width / 7 * colNumber;
        final int labelX = offsetX + (int) ((width / 7 - labelWidth) / 2);
        //要获取到 labelY 的值，要知道 fontMetricsInt.top 与 fontMetricsInt.bottom 的值，他们原点在 Baseline 上，向上为负
        final int rowHeight = getCalendarContentInitHeight() / weeks.length;
        final Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        final int contentHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        // labelY is a baseline: the centred text box, plus the cell top padding and the secondary
        // text size, minus 4 dp.
        final int labelY = (rowHeight - contentHeight) / 2 + getDimensionPixel(R.dimen.cell_padding_top) + secondTextSize - dpToPx(4);

        // After the flip on the next line, rate is 1 when collapsed and 0 when expanded.
        float rate = Math.round(currentContentHeight - getCalendarContentInitHeight()) / (finalHeight - getCalendarContentInitHeight());
        rate = 1 - rate;
        // Colour priority is selected, then festival, then solar term, then today, then normal. The
        // first matching state wins.
        if (info.isSelected()) {
            textPaint.setColor(secondTextSelectColor);
        } else if (info.isFestival()) {
            textPaint.setColor(festivalTextColor);
        } else if (info.isSolarTerm()) {
            textPaint.setColor(secondFestivalTextColor);
        } else if (info.isToday()) {
            textPaint.setColor(secondTextCurrentColor);
        } else {
            textPaint.setColor(secondTextNormalColor);
        }

        // Neighbouring-month days are dimmed only in month mode; the alpha is set after the
        // colour, because setColor replaces it.
        if (calendarType == CalendarTypes.ViewMode.MONTH && (info.getMonthPosition() == MonthPosition.NEXT_MONTH || (info.getMonthPosition() == MonthPosition.PAST_MONTH))) {
            textPaint.setAlpha(126);
        }
        canvas.drawText(label, labelX, labelY, textPaint);
        // The dot shows only in the first fifth of expansion and fades across it: alpha = (1 - (1
        // - rate) / 0.2) * 255. Example: rate 0.9 gives 0.5 * 255 = 127, and at 0.8 or below no
        // dot is drawn.
        if (!info.getItems().isEmpty() && rate > 0.8) {
            int alpha = 255;
            if (info.isSelected()) {
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(smallTipColor);
            }
            alpha = (int) ((1 - (1 - rate) / 0.2f) * alpha);
            textPaint.setAlpha(alpha);
            //有事件时在副文本下方绘制小圆点
            drawDot(canvas, offsetX + width / 7 / 2, labelY + dpToPx(6), textPaint);
        }
        //事件列表
        if (info.getItems() != null && !info.getItems().isEmpty()) {
            // The list starts 2 dp below the label baseline; drawBookInfoList's own height check
            // decides whether anything appears.
            drawBookInfoList(canvas, info, colNumber, labelY + dpToPx(2));
        }
    }

    /**
     * 绘制小圆点图标
     *
     * @param canvas 画布
     * @param xStart xCenter
     * @param yStart yCenter
     * @param paint  画笔
     */
    private void drawDot(final Canvas canvas, final int xStart, final int yStart, final Paint paint) {
        // The radius is half of 4 dp, so the dot is a 4 dp circle centred on the given point.
        final int r = dpToPx(4) / 2;
        canvas.drawOval(new RectF(xStart - r, yStart - r, xStart + r, yStart + r), paint);
    }

    /**
     * 绘制主日历数据
     *
     * @param canvas    画布
     * @param info      数据信息
     * @param colNumber 该数据信息所在的列
     */
    private void drawDayNumber(final Canvas canvas, final CalendarInfo info, final int colNumber) {
        // Centres the day number in its column and places its baseline from the collapsed row
        // height, the same layout the label uses.
        final String number = String.valueOf(info.getDate().day);
        textPaint.setTextSize(mainTextSize);
        textPaint.setColor(mainTextNormalColor);
        float offsetX = textPaint.measureText(number);
        final int width = getWidth();
        final int cellWidth = width / 7;
        final int offsetCellX = cellWidth * colNumber;
        final int textOffsetX = (int) ((cellWidth - offsetX) / 2);
        final int x = offsetCellX + textOffsetX;
        //要获取到 y 的值，要知道 fontMetricsInt.top 与 fontMetricsInt.bottom 的值，他们原点在 Baseline 上，向上为负
        final int height = getCalendarContentInitHeight() / weeks.length;
        final Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int offsetHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        // y is the number's baseline; the circle drawn below is centred on this same y.
        final int y = (height - offsetHeight) / 2 + getDimensionPixel(R.dimen.cell_padding_top);
        //先绘制背景及圈圈图标
        if (info.isSelected()) {
            drawSelectedCircle(info, canvas, offsetCellX + cellWidth / 2, y - dpToPx(0), textPaint);
        } else if (info.isToday()) {
            drawSelectedCircle(info, canvas, offsetCellX + cellWidth / 2, y - dpToPx(0), textPaint);
        }
        //再绘制日期文字
        if (info.isSelected()) {
            textPaint.setColor(mainTextSelectColor);
        } else if (info.isToday()) {
            textPaint.setColor(mainTextCurrentColor);
        } else if (info.isCurrent()) {
            textPaint.setColor(mainTextWeekendColor);
        } else {
            textPaint.setColor(mainTextNormalColor);
        }

        if (calendarType == CalendarTypes.ViewMode.MONTH && (info.getMonthPosition() == MonthPosition.NEXT_MONTH || (info.getMonthPosition() == MonthPosition.PAST_MONTH))) {
            textPaint.setAlpha(126);
        }
        canvas.drawText(number, x, y, textPaint);
        // The mark is laid out in a rect spanning this column and one collapsed row height, from
        // the translated row's top.
        if (info.getMark() != null) {
            dayTagRect.set(offsetCellX, 0, offsetCellX + cellWidth, height);
            drawWeekTag(canvas, info.getMark(), dayTagRect);
        }
    }

    /**
     * Draws a filled circle of week_tag_size inset from the rect's top-right corner by the margin
     * dimensions, then the mark text in white on it; the RectF is created once and reused.
     */
    private void drawWeekTag(Canvas canvas, DateMark mark, Rect rect) {
        textPaint.setColor(mark.color);
        float right = getDimensionPixel(R.dimen.week_tag_margin_right);
        float top = getDimensionPixel(R.dimen.week_tag_margin_top);
        float diameter = getDimensionPixel(R.dimen.week_tag_size);
        if (weekTagRect == null) {
            weekTagRect = new RectF();
        }
        weekTagRect.set(rect.right - right - diameter, rect.top + top, rect.right - right,
                rect.top + top + diameter);
        canvas.drawOval(weekTagRect, textPaint);
        textPaint.setColor(Color.WHITE);
        float textSize = getDimensionPixel(R.dimen.week_tag_text_size);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (fm.descent - fm.ascent) / 2 - fm.descent;
        String mark_text = mark.text;
        float width = textPaint.measureText(mark_text);

        // The text start depends on its measured width. Example: 20 px wide text with 1.5 dp = 3
        // px starts 7 px right of the circle's left edge.
        canvas.drawText(mark_text, weekTagRect.left + width / 2 - dpToPx(1.5f), weekTagRect.centerY() + baseline, textPaint);
    }

    private void drawSelectedCircle(final CalendarInfo info, final Canvas canvas, final int xStart,
                                    final int yStart, final Paint paint) {
        // Selected cells get a filled circle in selectCellBgColor; today gets a 1 dp outline in
        // currentCellBgColor. The style is reset to FILL at the end so the following text is not
        // stroked.
        if (info.isSelected()) {
            paint.setColor(selectCellBgColor);
        } else if (info.isToday()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(1));
            paint.setColor(currentCellBgColor);
        }
        // Radius = (cell height - 12 dp) / 2. Example: a 120 px cell at density 2 gives (120 - 24)
        // / 2 = 48.
        final int cycleRadius = (int) ((getCalendarCellHeight() - dpToPx(12)) * 1.0f / 2);
        int needMoveY = -10;
        // Multiplying by 0 makes moveY 0, so the circle centre is exactly (xStart, yStart).
        int moveY = (int) (dpToPx(needMoveY) * 0);
        final RectF circle = new RectF(xStart - cycleRadius, yStart + moveY - cycleRadius, xStart + cycleRadius,
                yStart + moveY + cycleRadius);
        canvas.drawOval(circle, paint);
        paint.setStyle(Paint.Style.FILL);
    }


    private void drawGrid(Canvas canvas) {
        // Lines appear only at exactly finalHeight, so none show while dragging or animating; at
        // that height weeks must be set.
        if (currentContentHeight != finalHeight) {
            return;
        }
        textPaint.setColor(lineColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(1);
        int rows = weeks.length;
        for (int i = 1; i < rows; i++) {
            // Horizontal lines split finalHeight evenly. Example: 600 with 5 rows gives lines at
            // 120, 240, 360 and 480; vertical lines run the full view height at each column
            // boundary.
            canvas.drawLine(0, finalHeight / rows * i, getWidth(), finalHeight / rows * i, textPaint);
        }

        for (int i = 1; i < 7; i++) {
            canvas.drawLine((getWidth() / 7) * i, 0, (getWidth() / 7) * i, getHeight(), textPaint);
        }
        textPaint.setStyle(Paint.Style.FILL);
    }

    private int getDimensionPixel(int id) {
        return getResources().getDimensionPixelSize(id);
    }


    /**
     * 单位换算工具方法，dp 单位转屏幕像素
     *
     * @param value 需要转换的值
     * @return 转化好的值
     */
    private int dpToPx(final float value) {
        // The result truncates toward zero. Example: 1.5 dp at density 2.75 is 4.125, giving 4 px.
        final float dpToPx = getResources().getDisplayMetrics().density;
        return (int) (value * dpToPx);
    }

    private void drawBackground(final Canvas canvas) {
        textPaint.setColor(backgroundColor);
        // The background fills only down to the current content height, so this view paints
        // nothing below the calendar area.
        canvas.drawRect(0, 0, getWidth(), Math.round(currentContentHeight), textPaint);
    }


    public int getCalendarContentInitHeight() {
        // Collapsed height = cell height × row count + bottomPadding. Example: cell 60, 6 rows and
        // padding 20 give 380.
        return CalendarHelper.getCellHeight(getContext()) * currentRow + bottomPadding;
    }

    public int getCalendarCellHeight() {
        return CalendarHelper.getCellHeight(getContext());
    }


    /**
     * 处理展开收起的滑动及日期点击，始终消费事件
     *
     * @param event 手指动作事件
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event, DOWN included, goes to the tracker first; the tracker is recycled on UP and
        // CANCEL and obtained again on the next event.
        trackVelocity(event);
        final int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastTouchY = (int) (event.getY() + 0.5f);
                touchDownY = (int) (event.getY() + 0.5f);
                touchDownX = (int) (event.getX() + 0.5f);
                // The on-screen rect is recorded at touch down, and every move compares its top
                // with the top bar height.
                visibleRect = new Rect();
                getGlobalVisibleRect(visibleRect);
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocity is in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int newY = (int) (event.getY(index) + 0.5f);
                final int deltaY = newY - lastTouchY;
                final float yVelocity = velocityTracker.getYVelocity();
                final float xVelocity = velocityTracker.getXVelocity();
                // A vertical velocity of exactly 0 keeps the previous direction.
                if (yVelocity > 0) {
                    scrollDirection = 1;
                } else if (yVelocity < 0) {
                    scrollDirection = -1;
                }
                // The handler's step per message is one twentieth of the vertical velocity.
                scrollSpeed = Math.abs(yVelocity / 20);

                /*监听手指移动，处理日历区域的展开收起事件*/
                if (visibleRect.top >= getTopbarHeight() && enableScroll && Math.abs(xVelocity) < Math.abs(yVelocity) && finalHeight > 0) {
                    scrollBy(deltaY);
                }
                // For ACTION_MOVE getActionIndex() is 0, so this reads the same pointer as newY.
                lastTouchY = (int) (event.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger resets the reference point, so its jump is not taken as a drag.
                lastTouchY = (int) (event.getY(index) + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                // The velocity must be read before the tracker is released.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float velocityY = velocityTracker.getYVelocity();
                releaseVelocityTracker();
                // Settling is skipped only when the height is exactly collapsed; otherwise
                // settleScroll picks an end.
                if (enableScroll && currentContentHeight != getCalendarContentInitHeight()) {
                    settleScroll(velocityY);
                }
                final float deltaX = event.getX() + 0.5f - touchDownX;
                final float deltaY2 = event.getY() + 0.5f - touchDownY;
                // A tap is a release within touchSlop of the down point on both axes; it is
                // handled even after a settle animation has started.
                if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY2) < touchSlop) {
                    // Column from the down point. Example: width 1080 gives 154 px cells, so x 500
                    // is column 3; x from 1078 up gives 7, which the checks below reject.
                    final int touchedColNumber = touchDownX / (getWidth() / 7);
                    // The row uses the same pitch as drawWeek, so taps match what is drawn at any
                    // height. Example: height 310, padding 10 and 5 collapsed rows give a pitch of
                    // 60, so y 130 is row 2.
                    final float rowRate = 1 - (currentContentHeight - getCalendarContentInitHeight()) / (finalHeight - getCalendarContentInitHeight());
                    final int touchedRowNumber = (int) (touchDownY / ((currentContentHeight - bottomPadding * rowRate) / weeks.length));
                    // The pager is this view's grandparent; the cast requires that layout.
                    final CalendarViewPager pager = (CalendarViewPager) getParent().getParent();
                    //月视图模式下点击非本月的日期，跳转到对应月份的对应天
                    if (calendarType == CalendarTypes.ViewMode.MONTH && touchedColNumber < 7 && touchedRowNumber < currentRow) {
                        final CalendarInfo touchInfo = weeks[touchedRowNumber].days[touchedColNumber];
                        final int nowSelectMonth = today.getMonth();
                        if (touchInfo.getMonthPosition() == MonthPosition.PAST_MONTH) {
                            // Today is selected when today's month equals the tapped day's month
                            // plus one; otherwise day 1 of this page is.
                            if (nowSelectMonth == touchInfo.getDate().month + 1) {
                                selectToday();
                            } else {
                                selectDayOfMonth(1, false, false, 1);
                            }
                            pager.scrollByPages(-1, touchInfo.getDate().day);
                            break;
                        } else if (touchInfo.getMonthPosition() == MonthPosition.NEXT_MONTH) {
                            // Mirror of the previous-month case: today is selected when its month
                            // equals the tapped month minus one.
                            if (nowSelectMonth == touchInfo.getDate().month - 1) {
                                selectToday();
                            } else {
                                selectDayOfMonth(1, false, false, 1);
                            }
                            pager.scrollByPages(1, touchInfo.getDate().day);
                            break;
                        }
                    }
                    //周视图和月视图下点日历区域
                    /*配置数据选中以及反馈监听接口*/
                    if (touchedColNumber < 7 && touchedRowNumber < weeks.length) {
                        // 点击到 row 进行选中操作
                        parasite.bindWeek(weeks[touchedRowNumber], weekModeShowInRow, 0, touchedRowNumber);
                        // setSelectedPosition clears all flags, flags the tapped cell, binds the
                        // week again with the column, and notifies the listener with source 2.
                        setSelectedPosition(touchedRowNumber, touchedColNumber, true, 2);
                        // In week mode a tapped day from another month also pages the adapter; in
                        // month mode the view only redraws.
                        if (calendarType == CalendarTypes.ViewMode.WEEK) {
                            updateAdapterMonth(touchedRowNumber, touchedColNumber);
                        } else {
                            invalidate();
                        }
                    }
                }
                break;
            // Cancel settles like UP but never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float velocityY2 = velocityTracker.getYVelocity();
                releaseVelocityTracker();
                if (enableScroll && currentContentHeight != getCalendarContentInitHeight()) {
                    settleScroll(velocityY2);
                }
                break;
            default:
                break;
        }
        // Returning true for every event, DOWN included, keeps the whole gesture in this view.
        return true;
    }

    //点击的日期不在本月时，通知适配器切换到下一月或上一月并刷新
    private void updateAdapterMonth(int touchedRowNumber, int touchedColNumber) {
        // Only a day outside the current month moves the adapter, but pager.refreshAll runs
        // whenever an adapter exists.
        final CalendarViewPager pager = (CalendarViewPager) getParent().getParent();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            CalendarPagerAdapter calendarPagerAdapter = (CalendarPagerAdapter) adapter;
            if (weeks[touchedRowNumber].days[touchedColNumber].getMonthPosition() == MonthPosition.NEXT_MONTH) {
                calendarPagerAdapter.pageForward(weeks[touchedRowNumber].days[touchedColNumber].getDate(),touchedColNumber);
            } else if (weeks[touchedRowNumber].days[touchedColNumber].getMonthPosition() == MonthPosition.PAST_MONTH) {
                calendarPagerAdapter.pageBackward(weeks[touchedRowNumber].days[touchedColNumber].getDate(),touchedColNumber);
            }
            pager.refreshAll();
        }
    }

    /**
     * 选中今天所在的单元格，不通知监听
     */
    public void selectToday() {
        // Selects the first cell flagged as today without notifying; when no cell is today nothing
        // changes.
        for (int i = 0; i < weeks.length; i++) {
            CalendarInfo[] infos = weeks[i].days;
            int length = infos.length;
            for (int j = 0; j < length; j++) {
                CalendarInfo info = infos[j];
                if (info.isToday()) {
                    setSelectedPosition(i, j, false, 1);
                    return;
                }
            }
        }
    }

    /**
     * 获取当前选中的日期
     */
    public CalendarInfo getSelectedDay() {
        // Returns the cell at the cached indices, or null when they are -1 or outside the data.
        if (weeks == null || weeks.length == 0) return null;
        CalendarInfo selectInfo = null;
        for (int i = 0; i < weeks.length; i++) {
            CalendarInfo[] infos = weeks[i].days;
            int length = infos.length;
            for (int j = 0; j < length; j++) {
                CalendarInfo info = infos[j];
                if (i == selectedRowIndex && j == selectedColIndex) {
                    selectInfo = info;
                    return selectInfo;
                }
            }
        }
        return selectInfo;
    }

    /**
     * @param offset 正为下一天，负为上一天
     */
    public Pair<Pair<Integer, Pair<Integer, CalendarDate>>, Boolean> moveSelection(int offset) {
        // Returns (direction, (day, date)) with a flag. The direction is 1 or -1 when the move
        // leaves this page and 0 when the page handled it; the flag is true only when a week-mode
        // step lands on a neighbouring month's day inside the row, after the adapter has been
        // paged and the day selected.
        if (offset > 0) {
            int nextCol = selectedColIndex + 1;
            int nextRow = selectedRowIndex;
            CalendarInfo toSelect;
            // Past the last column, week mode selects the row's first cell without notice and
            // reports the day after column 6.
            if (nextCol > 6) {
                if (calendarType == CalendarTypes.ViewMode.WEEK) {
                    setSelectedPosition(nextRow, 0, false, 1);
                    int newDay;
                    CalendarDate toSelectDate;
                    toSelect = weeks[nextRow].days[6];
                    // On the last row, a column-6 day still inside the current month reports day
                    // 1; a next-month day reports its day plus one and pages the adapter.
                    if (nextRow == currentRow - 1) {
                        if (toSelect.getMonthPosition() == MonthPosition.NEXT_MONTH) {
                            newDay = toSelect.getDate().day + 1;
                            toSelectDate = toSelect.getDate().offsetDaysForward(toSelect.getDate().day + 1);
                            updateAdapterMonth(nextRow, 6);
                        } else {
                            toSelectDate = toSelect.getDate().offsetDaysForward(toSelect.getDate().day + 1);
                            newDay = 1;
                        }
                    } else {
                        newDay = toSelect.getDate().day + 1;
                        toSelectDate = toSelect.getDate().offsetDaysForward(toSelect.getDate().day + 1);
                    }
                    return new Pair(new Pair<>(1, new Pair<>(newDay, toSelectDate)), false);
                }
                nextCol = 0;
                nextRow++;
            } else {
                // Inside the row, week mode checks whether the next cell belongs to the next
                // month; if so the adapter is paged and that day number is selected in the
                // reloaded data.
                if (calendarType == CalendarTypes.ViewMode.WEEK) {
                    toSelect = weeks[nextRow].days[nextCol];
                    if (toSelect.getMonthPosition() == MonthPosition.NEXT_MONTH) {
                        updateAdapterMonth(nextRow, nextCol);
                        selectDayOfMonth(toSelect.getDate().day, false, true, 1);
                        return new Pair(new Pair<>(0, new Pair<>(0, toSelect.getDate())), true);
                    }
                }
            }
            // Month mode past the last row reports day 1 of the next page.
            if (nextRow > currentRow - 1) {
                toSelect = weeks[nextRow - 1].days[selectedColIndex];
                CalendarDate toSelectDate = toSelect.getDate().offsetDaysForward(toSelect.getDate().day + 1);
                return new Pair(new Pair<>(1, new Pair<>(1, toSelectDate)), false);
            } else {
                toSelect = weeks[nextRow].days[nextCol];
                // A next-month cell inside the grid selects day 1 here and reports that cell's
                // day. Example: stepping from 31 onto a trailing cell showing 1 returns (1, (1,
                // that date)).
                if (toSelect.getMonthPosition() == MonthPosition.NEXT_MONTH) {
                    selectDayOfMonth(1, false, false, 1);
                    return new Pair(new Pair<>(1, new Pair<>(toSelect.getDate().day, toSelect.getDate())), false);
                }
                // Ordinary in-page move: select with notice and source 1, then fall through to the
                // (0, ...) result.
                setSelectedPosition(nextRow, nextCol, true, 1);
            }
        } else if (offset < 0) {
            // Backward moves mirror the forward branch, with the row start and the previous month
            // in place of the row end and the next month.
            int nextCol = selectedColIndex - 1;
            int nextRow = selectedRowIndex;
            CalendarInfo toSelect;
            if (nextCol < 0) {
                if (calendarType == CalendarTypes.ViewMode.WEEK) {
                    setSelectedPosition(nextRow, 0, false, 1);
                    toSelect = weeks[selectedRowIndex].days[0];
                    int newDay;
                    CalendarDate toSelectDate;
                    if (nextRow == 0) {
                        if (toSelect.getMonthPosition() == MonthPosition.PAST_MONTH) {
                            newDay = toSelect.getDate().day - 1;
                            toSelectDate = toSelect.getDate().offsetDaysForward(toSelect.getDate().day - 1);
                        } else {
                            // When the first row starts inside the current month, the reported day
                            // is the previous month's length from DateUtils.getDaysInMonth.
                            newDay = DateUtils.getDaysInMonth(toSelect.getDate().year, toSelect.getDate().month - 1);
                            toSelectDate = new CalendarDate(toSelect.getDate().year, toSelect.getDate().month - 1, newDay);

                        }
                    } else {
                        newDay = toSelect.getDate().day - 1;
                        toSelectDate = toSelect.getDate().offsetDaysForward(toSelect.getDate().day - 1);
                    }
                    return new Pair(new Pair<>(-1, new Pair<>(newDay, toSelectDate)), false);
                }
                nextCol = 6;
                nextRow--;
            } else {
                if (calendarType == CalendarTypes.ViewMode.WEEK) {
                    toSelect = weeks[nextRow].days[nextCol];
                    if (toSelect.getMonthPosition() == MonthPosition.PAST_MONTH) {
                        updateAdapterMonth(nextRow, nextCol);
                        selectDayOfMonth(toSelect.getDate().day, true, true, 1);
                        return new Pair(new Pair<>(0, new Pair<>(0, toSelect.getDate())), true);
                    }
                }
            }
            // Month mode before the first row reports the previous month's last day.
            if (nextRow < 0) {
                toSelect = weeks[0].days[0];
                int newDay = DateUtils.getDaysInMonth(toSelect.getDate().year, toSelect.getDate().month - 1);
                CalendarDate toSelectDate = new CalendarDate(toSelect.getDate().year, toSelect.getDate().month - 1, newDay);
                return new Pair(new Pair<>(-1, new Pair<>(newDay, toSelectDate)), false);
            } else {
                toSelect = weeks[nextRow].days[nextCol];
                // A previous-month cell inside the grid selects day 1 here and reports that cell's
                // day for the previous page.
                if (toSelect.getMonthPosition() == MonthPosition.PAST_MONTH) {
                    selectDayOfMonth(1, false, false, 1);
                    CalendarDate toSelectDate = toSelect.getDate();
                    return new Pair(new Pair<>(-1, new Pair<>(toSelect.getDate().day, toSelectDate)), false);
                }
                setSelectedPosition(nextRow, nextCol, true, 1);
            }
        }
        // Reached after an in-page move, or with offset 0 and nothing changed.
        return new Pair(new Pair<>(0, new Pair<>(0, new CalendarDate())), false);
    }

    /**
     * Selects the current-month cell with the given day number; isPastM scans from the last cell
     * backward, otherwise from the first, which decides the winner if several cells match. With no
     * match, row 0 column 0 is selected.
     */
    public void selectDayOfMonth(int selectDay, boolean isPastM, boolean dateIsChange, int source) {
        int rowToSet = 0;
        int colToSet = 0;
        if (isPastM) {
            for (int row = weeks.length - 1; row >= 0; row--) {
                CalendarInfo[] infos = weeks[row].days;
                int length = infos.length;
                for (int col = length - 1; col >= 0; col--) {
                    CalendarInfo info = infos[col];
                    if (info.getMonthPosition() == MonthPosition.CURRENT_MONTH && info.getDate().day == selectDay) {
                        rowToSet = row;
                        colToSet = col;
                        setSelectedPosition(rowToSet, colToSet, dateIsChange, source);
                        return;
                    }
                }
            }
        } else {
            for (int row = 0; row < weeks.length; row++) {
                CalendarInfo[] infos = weeks[row].days;
                int length = infos.length;
                for (int col = 0; col < length; col++) {
                    CalendarInfo info = infos[col];
                    if (info.getMonthPosition() == MonthPosition.CURRENT_MONTH && info.getDate().day == selectDay) {
                        rowToSet = row;
                        colToSet = col;
                        setSelectedPosition(rowToSet, colToSet, dateIsChange, source);
                        return;
                    }
                }
            }
        }
        setSelectedPosition(rowToSet, colToSet, dateIsChange, source);
    }

    public void selectDate(CalendarDate date, boolean anim, int source) {
        int rowToSet = 0;
        int colToSet = 0;
        // The break leaves only the column loop and the outer loop keeps going upward, so the
        // rightmost match in the topmost matching row wins; with no match, row 0 column 0 is
        // selected and anim is passed on as the notify flag.
        for (int row = weeks.length - 1; row >= 0; row--) {
            CalendarInfo[] infos = weeks[row].days;
            int length = infos.length;
            for (int col = length - 1; col >= 0; col--) {
                CalendarInfo info = infos[col];
                if (date.isSameDate(info.getDate())) {
                    rowToSet = row;
                    colToSet = col;
                    break;
                }
            }
        }
        setSelectedPosition(rowToSet, colToSet, anim, source);

    }

    /**
     * 设置 {@link #selectedRowIndex} 与 {@link #selectedColIndex}，两个维度需同时设置
     *
     * @param row          行数
     * @param col          列数
     * @param callListener 是否设置完之后通知监听，即{@link OnSelectDayListener#onSelectDay(CalendarInfo, int, boolean)}
     * @param source       传给监听的来源标识
     */
    public void setSelectedPosition(int row, int col, final boolean callListener, int source) {
        // row and col must lie inside weeks and setParasite must have run; all flags are cleared
        // first, so exactly one cell is selected afterwards.
        selectedRowIndex = row;
        currentRowIndex = row;
        selectedColIndex = col;
        for (int k = 0; k < weeks.length; k++) {
            CalendarInfo[] infos = weeks[k].days;
            int length = infos.length;
            for (int h = 0; h < length; h++) {
                CalendarInfo info = infos[h];
                info.setSelected(false);
            }
        }
        weeks[row].days[col].setSelected(true);
        // The parasite gets the week, the week-mode display row, the column and the row.
        parasite.bindWeek(weeks[row], weekModeShowInRow, col, row);
        if (callListener && onSelectDayListener != null) {
            // The listener gets the cell, the source and whether the height is within touchSlop of
            // full.
            onSelectDayListener.onSelectDay(weeks[row].days[col], source, isFullyExpanded());
        }
        invalidate();
    }

    /**
     * 根据松手时的速度，动画展开至最终高度或收起至初始高度
     *
     * @param velocity 初始速度
     */
    private void settleScroll(final float velocity) {
        //已有动画在执行时不处理
        if (heightAnimator != null) {
            if (heightAnimator.isRunning()) {
                return;
            }
        }
        // finalContent is the expandable range, and the thresholds below are thirds of it.
        // Example: collapsed 300 and final 600 give 300, so a slow downward release expands above
        // 400 and a slow upward one collapses below 500.
        float finalContent = finalHeight - getCalendarContentInitHeight();
        //向下速度：超过 3000 直接展开，否则超过三分之一即展开
        if (velocity > 0) {
            if (velocity > 3000) {
                animateTo((int) finalHeight, velocity);
            } else {
                if (currentContentHeight > getCalendarContentInitHeight() + finalContent / 3.0f) {
                    animateTo((int) finalHeight, velocity);
                } else {
                    animateTo(getCalendarContentInitHeight(), velocity);
                }
            }
            //向上速度：超过 -3000 直接收起，否则收起超过三分之一即收起
        } else if (velocity < 0) {
            if (velocity < -3000) {
                animateTo(getCalendarContentInitHeight(), velocity);
            } else {
                if (currentContentHeight < finalHeight - finalContent / 3.0f) {
                    animateTo(getCalendarContentInitHeight(), velocity);
                } else {
                    animateTo((int) finalHeight, velocity);
                }
            }
            //无方向速度
        } else {
            // With zero velocity the midpoint decides: (600 + 300) / 2 = 450 in the same example.
            float half = (finalHeight + getCalendarContentInitHeight()) / 2.0f;
            //超过中点则展开
            if (currentContentHeight > half) {
                animateTo((int) finalHeight, velocity);
                //否则收起
            } else {
                animateTo(getCalendarContentInitHeight(), velocity);
            }
        }
    }

    /**
     * True while the view's own scroll loop is still draining scrollOffset.
     */
    public boolean isScrolling() {
        return scrollOffset != 0;
    }

    public float getRowAlpha(final int rowOfDays) {
        int cellHeight = getCalendarCellHeight();
        //此行表示需要 fade 的区域大小
        int fadeHeight = getCalendarContentInitHeight() - cellHeight;
        //此时选中日所在的行数高度
        int rowHeight = selectedRowIndex * cellHeight;
        //选中行以下可淡出的高度
        int actualFade = fadeHeight - rowHeight;
        //rowOfDays 相对于选中行高度的偏离
        int offset = Math.max(0, rowOfDays - rowHeight);
        float fade;
        if (actualFade == 0) {
            fade = 1.0f - (rowHeight == rowOfDays ? 1.0f : 0.0f);
        } else {
            fade = 1.0f - ((float) offset) / actualFade;
        }
        if (fade > 0) {
            fade = 1.0f;
        }
        return fade;
    }

    /**
     * Sends a -1 message, which the handler ignores, then animates currentContentHeight as whole
     * pixels from its current value to target.
     */
    private void animateTo(int target, final float velocity) {
        scrollHandler.sendEmptyMessage(-1);
        //处理动画时长
        final int distance = (int) Math.abs(target - currentContentHeight);
        final float absVelocity = Math.abs(velocity);
        int duration;
        // With velocity, duration = 3 × distance / speed in ms. Example: 150 px at 1500 px/s gives
        // 300 ms.
        if (absVelocity > 0) {
            //根据距离和速度计算动画执行时间
            duration = 3 * Math.round(1000 * (distance / absVelocity));
        } else {
            //计算一个动画默认时长
            final float pageDelta = (float) distance / target;
            // Without velocity, duration = (distance / target + 1) × 150. Example: 150 px toward a
            // 600 target gives 187, which the clamp raises to 200.
            duration = (int) ((pageDelta + 1) * 150);
        }
        //设置动画执行的最大时长和最小时长
        duration = MathUtils.clamp(duration, 200, 300);
        // The animator and its listener are built once and reused; a later call cancels the old
        // run and restarts with new values.
        if (heightAnimator == null) {
            heightAnimator = new ValueAnimator();
            heightAnimator.setInterpolator(com.google.android.material.animation.AnimationUtils.DECELERATE_INTERPOLATOR);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final int val = (int) animation.getAnimatedValue();
                    currentContentHeight = val;
                    //通知滑动进度
                    if (!scrollListeners.isEmpty()) {
                        // Same progress formula and 0.001 snap as the drag loop, so listeners see
                        // one scale during both drag and settle.
                        float rate = Math.round(val - getCalendarContentInitHeight()) / (finalHeight - getCalendarContentInitHeight());
                        rate = rate < 0.001 ? 0 : rate;
                        for (OnScrollListener listener : scrollListeners) {
                            if (listener != null) {
                                listener.onScrollProgress(val, rate);
                            }
                        }
                    }
                    invalidate();
                }
            });
        } else {
            heightAnimator.cancel();
        }
        //设置动画执行总时长，和height数据值
        heightAnimator.setDuration(Math.min(duration, 300));
        heightAnimator.setIntValues((int) currentContentHeight, target);
        heightAnimator.start();
    }

    private VelocityTracker velocityTracker;

    /**
     * 记录用户手指的移动速度
     *
     * @param event Touch 事件
     */
    private void trackVelocity(final MotionEvent event) {
        // Obtained lazily, because release sets the field to null after each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 释放计算手指 Velocity 的实例
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            // A recycled tracker must not be reused, so the field is nulled and the next event
            // obtains a new one.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public int getTopbarHeight() {
        // Requires the context to be an Activity whose layout holds a view with id top_appbar;
        // otherwise the cast or the lookup fails.
        return ((Activity) getContext()).findViewById(R.id.top_appbar).getHeight();
    }

    public void addScrollListener(OnScrollListener listener) {
        // A listener already held is not added twice, so one removeScrollListener detaches it.
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * 对外响应用户交互接口
     */
    public interface OnSelectDayListener {
        /**
         * 选中日期时会进行回调
         *
         * @param day           绑定的数据
         * @param source        选中来源标识
         * @param fullyExpanded 是否已完全展开
         */
        void onSelectDay(CalendarInfo day, int source, final boolean fullyExpanded);
    }

    @Override
    public void onColSelected(int selectedRowIndex, int selectedColIndex) {
        this.currentRowIndex = selectedRowIndex;
        this.selectedColIndex = selectedColIndex;
        this.selectedRowIndex = selectedRowIndex;

        setSelectedPosition(this.selectedRowIndex, this.selectedColIndex, true, 2);
        invalidate();
    }

    public void setOnSelectDayListener(OnSelectDayListener onSelectDayListener) {
        this.onSelectDayListener = onSelectDayListener;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The framework may ask for a redraw while the view is still being built (setLayerType in
        // readAttributes), before setParasite has run.
        if (parasite != null) parasite.invalidate();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Replaces View.setBackgroundColor: the colour is stored for drawBackground instead of
        // becoming a view background, and is forwarded to the parasite, so setParasite must run
        // first.
        this.backgroundColor = backgroundColor;
        parasite.setBackgroundColor(backgroundColor);
    }

    public void setMainTextNormalColor(final int mainTextNormalColor) {
        this.mainTextNormalColor = mainTextNormalColor;
        parasite.setMainTextNormalColor(mainTextNormalColor);
    }

    public void setMainTextSelectColor(final int mainTextSelectColor) {
        this.mainTextSelectColor = mainTextSelectColor;
        parasite.setMainTextSelectColor(mainTextSelectColor);
    }

    public void setMainTextCurrentColor(final int mainTextCurrentColor) {
        this.mainTextCurrentColor = mainTextCurrentColor;
        parasite.setMainTextCurrentColor(mainTextCurrentColor);
    }

    public void setMainTextWeekendColor(final int mainTextWeekendColor) {
        this.mainTextWeekendColor = mainTextWeekendColor;
        parasite.setMainTextWeekendColor(mainTextWeekendColor);
    }

    public void setSecondTextCurrentColor(final int secondTextCurrentColor) {
        this.secondTextCurrentColor = secondTextCurrentColor;
        parasite.setSecondTextCurrentColor(secondTextCurrentColor);
    }

    public void setSecondTextSelectColor(final int secondTextSelectColor) {
        this.secondTextSelectColor = secondTextSelectColor;
        parasite.setSecondTextSelectColor(secondTextSelectColor);
    }

    public void setSecondTextNormalColor(final int secondTextNormalColor) {
        this.secondTextNormalColor = secondTextNormalColor;
        parasite.setSecondTextNormalColor(secondTextNormalColor);
    }

    public void setSmallTagBgColor(final int smallTagBgColor) {
        this.smallTagBgColor = smallTagBgColor;
        parasite.setSmallTagBgColor(smallTagBgColor);
    }

    public void setSmallTagColor(final int smallTagColor) {
        this.smallTagColor = smallTagColor;
        parasite.setSmallTagColor(smallTagColor);
    }

    public void setSmallTipColor(final int smallTipColor) {
        this.smallTipColor = smallTipColor;
        parasite.setSmallTipColor(smallTipColor);
    }

    public void setCurrentCellBgColor(final int currentCellBgColor) {
        this.currentCellBgColor = currentCellBgColor;
        parasite.setCurrentCellBgColor(currentCellBgColor);
    }

    public void setSelectCellBgColor(final int selectCellBgColor) {
        this.selectCellBgColor = selectCellBgColor;
        parasite.setSelectCellBgColor(selectCellBgColor);
    }

    public void setBackgroundIsTransparent(boolean backgroundIsTransparent) {
        this.backgroundIsTransparent = backgroundIsTransparent;
    }

    /**
     * Read on the next onDraw; no redraw is requested here.
     */
    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public interface OnScrollListener {
        /**
         * @param currentHeight 当前高度
         * @param progress      展开进度，初始高度时为 0，最终高度时为 1
         */
        void onScrollProgress(final float currentHeight, final float progress);
    }

    /**
     * Grid colour; unlike most colour setters it is not forwarded to the parasite, and no redraw
     * is requested.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setFestivalTextColor(int festivalTextColor) {
        this.festivalTextColor = festivalTextColor;
        parasite.setFestivalTextColor(festivalTextColor);
    }

    /**
     * When false, drawBookInfoList shows only items of kind 1, packed without gaps; no redraw is
     * requested.
     */
    public void setDrawBookInfos(boolean drawBookInfos) {
        this.drawBookInfos = drawBookInfos;
    }

    /**
     * Text colour for kind 2 strips; kept only in this view.
     */
    public void setBookInfoTextColor(int bookInfoTextColor) {
        this.bookInfoTextColor = bookInfoTextColor;
    }

    public void setSecondFestivalTextColor(int secondFestivalTextColor) {
        this.secondFestivalTextColor = secondFestivalTextColor;
        parasite.setSecondFestivalTextColor(secondFestivalTextColor);
    }
}
