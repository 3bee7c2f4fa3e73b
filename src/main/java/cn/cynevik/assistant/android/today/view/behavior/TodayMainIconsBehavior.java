/*
 * Fades and shifts the header's icon row as the today header collapses. Each change in the
 * header's translation becomes an alpha from 1 when expanded to 0 when collapsed. The row follows
 * at half the header's offset, is hidden once nearly transparent, and an optional AlphaListener
 * receives the same alpha.
 */
package cn.cynevik.assistant.android.today.view.behavior;

import cn.cynevik.calendar.android.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.cynevik.calendar.android.util.ActivityUtils;

public class TodayMainIconsBehavior extends CoordinatorLayout.Behavior<View> {

    private int collapsedHeight;
    private int expandedHeight;
    private AlphaListener alphaListener;

    public TodayMainIconsBehavior() {
    }

    public TodayMainIconsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        int statusHeight = ActivityUtils.getStatusBarHeight(context);
        expandedHeight = statusHeight + context.getResources().getDimensionPixelSize(R.dimen.today_header_expanded_height);
        collapsedHeight = statusHeight + context.getResources().getDimensionPixelSize(R.dimen.today_header_collapsed_height);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // 依赖头部视图
        return dependency.getId() == R.id.today_main_header;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // With a travel of 200, a header at -50 gives 0.25, which is clamped into [0, 1] and
        // inverted to alpha 0.75.
        float progress = -dependency.getTranslationY() / (expandedHeight - collapsedHeight);
        if (progress < 0) {
            progress = 0;
        }
        progress = 1 - (progress > 1 ? 1 : progress);
        child.setAlpha(progress);
        child.setTranslationY(dependency.getTranslationY() / 2);
        // At 5% alpha or less the row becomes GONE, so it takes no space and receives no touches.
        // Visibility is written only when it actually changes.
        if (progress > 0.05f) {
            if (child.getVisibility() != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
            }
        } else {
            if (child.getVisibility() != View.GONE) {
                child.setVisibility(View.GONE);
            }
        }
        if (alphaListener != null) {
            alphaListener.onAlphaChanged(progress);
        }
        return true;
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Measured at the header's expanded height, matching the header itself.
        child.measure(parentWidthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(expandedHeight,
                        View.MeasureSpec.EXACTLY));
        return true;
    }

    /**
     * Receives the icon row's alpha, always within [0, 1].
     */
    public interface AlphaListener {
        void onAlphaChanged(float alpha);
    }
}
