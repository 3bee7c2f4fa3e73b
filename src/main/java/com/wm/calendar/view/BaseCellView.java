/*
 * Base for day cell views: the constructor inflates the subclass's layout into this frame,
 * measures and lays it out, then calls onFinishInflate so subclasses can look up their child
 * views.
 */
package com.wm.calendar.view;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.wm.calendar.view.base.DayCell;

public abstract class BaseCellView extends FrameLayout implements DayCell {

    public BaseCellView(@NonNull Context context) {
        super(context);
        inflateView();
    }

    public abstract int getLayoutRes();

    private void inflateView() {
        // Runs from the constructor, so a subclass's onFinishInflate runs before that subclass's
        // own constructor body.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));

        view.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        onFinishInflate();
    }

    /**
     * Returns the measured width as the height, making the cell square.
     */
    public int getRealCellHeight() {
        return getMeasuredWidth();
    }
}
