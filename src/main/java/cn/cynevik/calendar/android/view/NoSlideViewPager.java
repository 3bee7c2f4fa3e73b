package cn.cynevik.calendar.android.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that the finger cannot swipe; pages change only through setCurrentItem. With
 * setIgnoreRestorePosition(true) a restored pager keeps the page it is given instead of the saved one.
 */
public class NoSlideViewPager extends ViewPager {

    private boolean ignoreRestorePosition;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreRestorePosition(boolean ignore) {
        this.ignoreRestorePosition = ignore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (ignoreRestorePosition) {
            int current = getCurrentItem();
            super.onRestoreInstanceState(state);
            setCurrentItem(current, false);
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
