/*
 * Keeps a shadow view vertically aligned with the list pager: it depends on the view with the
 * list_pager id and copies that view's Y position onto itself on each reported change.
 */
package android.support.design.widget;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wm.calendar.R2;

public class ShadowBehavior extends CoordinatorLayout.Behavior<View> {

    public ShadowBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency.getId() == R2.id.list_pager)
            return true;
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Y includes translation, so the shadow follows the list pager while it is shifted as well
        // as after layout.
        child.setY(dependency.getY());
        return true;
    }
}
