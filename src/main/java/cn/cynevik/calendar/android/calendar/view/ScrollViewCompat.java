/*
 * A ScrollView that reports two events to at most one listener each: the end of every layout pass
 * and every scroll-position change. Both callbacks run after the superclass has handled the event,
 * so a listener reads the updated layout or scroll offsets. Setting a listener replaces the
 * previous one, and null turns that callback off.
 */
package cn.cynevik.calendar.android.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

public class ScrollViewCompat extends ScrollView {
    @Nullable
    private OnScrollChangeListener scrollChangeListener;
    @Nullable
    private OnLayoutCompleteListener layoutCompleteListener;

    /**
     * Calls the listener after super.onLayout on every layout pass, whether or not the bounds
     * changed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutCompleteListener != null)
            layoutCompleteListener.onLayoutComplete();
    }

    /**
     * Forwards the new and previous offsets unchanged, with this view as the source.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null)
            scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
    }

    public ScrollViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCompleteListener(@Nullable OnLayoutCompleteListener layoutCompleteListener) {
        this.layoutCompleteListener = layoutCompleteListener;
    }

    public void setOnScrollChangeListenerCompat(@Nullable OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface OnLayoutCompleteListener {
        void onLayoutComplete();
    }
}
