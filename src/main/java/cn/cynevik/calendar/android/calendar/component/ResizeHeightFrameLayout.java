/*
 * Keeps this frame's height equal to the height of the activity's content view. While it is
 * registered as a global layout listener, it compares the content view's height on each layout
 * pass and resizes itself when that height changes. setObservingLayout starts or stops this, and
 * setContentViewHeight seeds or resets the remembered height.
 */
package cn.cynevik.calendar.android.calendar.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 通过父视图高度来确定自身高度保持一致
 */
public class ResizeHeightFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private int contentHeight = 0;
    private View contentView;
    private List<HeightChangeListener> heightListeners;

    public ResizeHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindContentView();
    }

    public void setObservingLayout(boolean observing) {
        // Removing the listener first stops it from being registered twice when observing is
        // turned on more than once.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (observing)
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        else getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void bindContentView() {
        // The context must be an Activity, or the cast throws ClassCastException during
        // construction.
        contentView = ((Activity) getContext()).findViewById(android.R.id.content);
    }

    public void setContentViewHeight(int contentViewHeight) {
        this.contentHeight = contentViewHeight;
    }

    @Override
    public void onGlobalLayout() {
        // Zero means no height has been recorded yet, so the first pass only stores it. For
        // example, if the content height is 1800 and later becomes 1000, the second pass resizes
        // this frame to 1000.
        if (contentHeight == 0) {
            contentHeight = contentView.getHeight();
        } else if (contentHeight != contentView.getHeight()) {
            contentHeight = contentView.getHeight();
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = contentView.getHeight();
            setLayoutParams(params);
            if (heightListeners != null && !heightListeners.isEmpty()) {
                for (HeightChangeListener listener : heightListeners) {
                    listener.onHeightChanged(contentView.getHeight());
                }
            }
        }
    }

    public interface HeightChangeListener {
        void onHeightChanged(int height);
    }
}
