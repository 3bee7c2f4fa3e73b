/*
 * Fades the child along with the kb_layout view: its alpha is the view's distance below the top
 * and date bars, divided by the view's height.
 */
package cn.cynevik.calendar.android.plan.behavior;

import android.animation.ArgbEvaluator;
import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import cn.cynevik.calendar.android.R;

public class PlanBackgroundBehavior extends CoordinatorLayout.Behavior<View> {

    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public PlanBackgroundBehavior(Context context, AttributeSet attrs) {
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
        // With bars of 56 and 40 px, a view top of 596 and a height of 1000 give alpha 0.5; a top
        // of 96 gives 0.
        child.setAlpha((dependency.getTop() - dateLayoutHeight) / dependency.getHeight());
        return true;
    }
}
