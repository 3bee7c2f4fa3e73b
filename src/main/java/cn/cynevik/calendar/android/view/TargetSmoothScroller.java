package cn.cynevik.calendar.android.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth-scrolls a list until the target row stands at the top (the callers scroll to "today" or to a
 * picked row, which should head the list, not just come into view).
 */
public class TargetSmoothScroller extends LinearSmoothScroller {

    public TargetSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
