package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

/**
 * Stand-in for Android-PickerView's WheelView (the library is not on Maven Central): a vertical
 * wheel that draws its adapter's items around the selected one, scrolls and flings under the
 * finger, settles on the nearest item and reports it to the OnItemSelectedListener.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private VelocityTracker velocityTracker;
    private boolean cyclic = true;
    /** Lazy: the selection is reported once the wheel settles only (else at each item passed). */
    private boolean lazy = true;
    /** Whole numbers drawn with two digits ("05"), as time columns show them. */
    private boolean optimizeInteger;
    private int lastReported = -1;
    /** Scroll position in pixels: item i sits at i * itemHeight. */
    private int scrollPosition;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    /**
     * This stub passes attrs only to View and reads no styled attributes, unlike the library's
     * WheelView, which takes text size and colours from them; here the text is a fixed 18sp and
     * each item a fixed 40dp.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollPosition = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

    public void setOptimizeInteger(boolean optimizeInteger) {
        this.optimizeInteger = optimizeInteger;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        scrollPosition = index * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        int count = count();
        if (count == 0) return 0;
        int index = Math.round(scrollPosition / (float) itemHeight);
        return cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) return;
        float centerY = getHeight() / 2f;
        int first = (int) Math.floor(scrollPosition / (float) itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (!cyclic && (i < 0 || i >= count)) continue;
            float y = centerY + i * itemHeight - scrollPosition;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Colours here are fixed black and grey, and no divider lines or unit label are drawn,
            // unlike the library's WheelView, whose centre and outer text colours can be set.
            paint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / 3)));
            Object item = adapter.getItem(Math.floorMod(i, count));
            String text = optimizeInteger && item instanceof Integer ? String.format("%02d", item) : String.valueOf(item);
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollPosition = clamp(scrollPosition + (int) (lastY - event.getY()));
                lastY = event.getY();
                if (!lazy && listener != null && count() > 0 && getCurrentItem() != lastReported) {
                    lastReported = getCurrentItem();
                    listener.onItemSelected(lastReported);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                scroller.fling(0, scrollPosition, 0, velocity, 0, 0, minScroll(), maxScroll());
                // Land on an item: stretch the fling's end to the nearest item boundary.
                int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                scroller.setFinalY(clamp(end));
                postInvalidateOnAnimation();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrY();
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                notifySelected();
            }
        } else if (scrollPosition % itemHeight != 0 && scroller.isFinished()) {
            scrollPosition = Math.round(scrollPosition / (float) itemHeight) * itemHeight;
            notifySelected();
        }
    }

    private void notifySelected() {
        invalidate();
        if (listener != null && count() > 0) {
            listener.onItemSelected(getCurrentItem());
        }
    }

    private int minScroll() {
        return cyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxScroll() {
        return cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, count() - 1) * itemHeight;
    }

    private int clamp(int position) {
        return Math.max(minScroll(), Math.min(maxScroll(), position));
    }
}
