package com.bigkoo.pickerview.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import cn.cynevik.widget.picker.MonthDayLabels;

/**
 * Wheel that forwards only changed selections and negotiates touch ownership with a scrolling
 * parent.
 */
public class WheelViewEx extends WheelView {

    private final TouchScrollHelper touchHelper;
    /**
     * Starts at -1 so the first forwarded selection, including index 0, always differs from it.
     */
    private int lastSelectedItem = -1;
    private OnItemSelectedListener selectedListener;

    public WheelViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchHelper = new TouchScrollHelper(context, 2);

        // Forward a selection only when it differs from the previous one
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (selectedListener != null) {
                    // lastSelectedItem only advances while a listener is set, so selections made
                    // before setOnItemSelectedListener2 do not block a later identical index.
                    if (index != lastSelectedItem) {
                        lastSelectedItem = index;
                        selectedListener.onItemSelected(index);
                    }
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (!isNestedScrollingEnabled()) {
            return super.onTouchEvent(event);
        }

        // The reset runs before the axis check below, so the release event is handled with the
        // helper already reset.
        if (isTouchReleased(event)) {
            getParent().requestDisallowInterceptTouchEvent(false);
            touchHelper.reset();
        }

        // While the axis is undecided, keep the parent from intercepting and let the wheel track
        // the gesture.
        if (!touchHelper.isAxisResolved()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            touchHelper.addMovement(event);
            return super.onTouchEvent(event);
        } else {
            // Once decided, keep gestures that the helper accepts. Give all others back to the
            // parent by returning false.
            if (touchHelper.isTargetAxis() && touchHelper.canScroll()) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.onTouchEvent(event);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
    }

    private boolean isTouchReleased(MotionEvent event) {
        int action = event.getAction();
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    /**
     * A separate setter because setOnItemSelectedListener holds the de-duplicating wrapper;
     * calling that one directly would replace it.
     */
    public void setOnItemSelectedListener2(OnItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    /** Told of the picked day of a day wheel (items from MonthDayLabels), as local midnight. */
    public interface OnTimeSelectedListener {
        void onTimeSelected(long timeMillis);
    }

    /** For a day wheel: selects the day of timeMillis. */
    public void setTime(long timeMillis) {
        setCurrentItem(MonthDayLabels.indexOf(timeMillis));
    }

    /** A selection made by code is remembered too, so picking the previous item again is reported. */
    @Override
    public void setCurrentItem(int index) {
        super.setCurrentItem(index);
        if (selectedListener != null) {
            lastSelectedItem = index;
        }
    }

    /** For a day wheel: each newly picked item is reported as the midnight of its day. */
    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        setOnItemSelectedListener2(index -> listener.onTimeSelected(MonthDayLabels.dayAt(index)));
    }
}
