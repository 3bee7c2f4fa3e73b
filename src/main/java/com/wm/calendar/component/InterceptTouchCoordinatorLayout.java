/*
 * CoordinatorLayout that ignores children's requests to disallow interception, so its own
 * interception check keeps running for every event of a gesture.
 */
package com.wm.calendar.component;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;

public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(false);
    }

}
