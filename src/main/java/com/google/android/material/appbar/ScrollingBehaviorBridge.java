package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Opens the package-private overlap members of AppBarLayout.ScrollingViewBehavior to the app's
 * behaviors in android.support.design.widget (see AppBarBehaviorBridge).
 */
public class ScrollingBehaviorBridge extends AppBarLayout.ScrollingViewBehavior {

    public ScrollingBehaviorBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View firstDependency(List<View> views) {
        return findFirstDependency(views);
    }

    protected int overlapPixelsForOffset(View header) {
        return getOverlapPixelsForOffset(header);
    }

    @Override
    float getOverlapRatioForOffset(View header) {
        return overlapRatioForOffset(header);
    }

    /** How much of the header's overlay top the scrolling view overlaps at the header's offset. */
    protected float overlapRatioForOffset(View header) {
        return super.getOverlapRatioForOffset(header);
    }
}
