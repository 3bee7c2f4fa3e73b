/*
 * Slides the child up as the kb_layout view moves up, using the same ratio that drives the
 * background fade, and reports that ratio to an optional listener.
 */
package cn.cynevik.calendar.android.plan.behavior;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.cynevik.calendar.android.R;

public class PlanTopBarBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Receives the progress ratio on each change; the call is skipped when this is null.
     */
    private OnTransitionListener listener;

    public PlanTopBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency != null && dependency.getId() == R.id.kb_layout) {
            return true;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float topBarHeight = child.getResources().getDimension(R.dimen.top_bar_height);
        float dateLayoutHeight = topBarHeight + child.getResources().getDimension(R.dimen.date_bar_height);
        // The offset is minus the ratio times the combined bar height: with 96 px of bars, a top
        // of 596 and a height of 1000, the ratio 0.5 gives -48, and the int cast truncates toward
        // zero.
        int transitionY = (int) -((dependency.getTop() - dateLayoutHeight) * dateLayoutHeight / dependency.getHeight());
        Log.d("PlanTopBarBehavior", "transitionY = " + transitionY);
        Log.d("PlanTopBarBehavior", "dependencyH = " + dependency.getHeight());
        Log.d("PlanTopBarBehavior", "dependencyT = " + dependency.getTop());
        child.setTranslationY(transitionY);
        if (listener != null) {
            listener.onTransition((dependency.getTop() - dateLayoutHeight) / dependency.getHeight());
        }
        return true;
    }

    /**
     * Callback for that progress ratio, passed as alpha.
     */
    public interface OnTransitionListener {
        void onTransition(float alpha);
    }
}
