/*
 * Keeps the child positioned against the kb_layout view: whenever that view moves or resizes, the
 * child's vertical offset follows the view's top minus the date bar height.
 */
package cn.cynevik.calendar.android.plan.behavior;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.cynevik.calendar.android.R;

public class DateBehavior extends CoordinatorLayout.Behavior<View> {

    public DateBehavior(Context context, AttributeSet attrs) {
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
        float dateBarHeight = child.getResources().getDimension(R.dimen.date_bar_height);
        Log.d("DateBehavior", "dependency = " + dependency);
        Log.d("DateBehavior", "dependencyTop = " + dependency.getTop());
        // With the view's top at 300 px and a 48 px date bar, translationY becomes 252, so a 48 px
        // child laid out at y 0 ends just above that top.
        child.setTranslationY(dependency.getTop() - dateBarHeight);
        return true;
    }
}
