/*
 * Builds drawable and colour selectors that use the active value in the pressed, checked or
 * selected state and the default value otherwise. fromResources loads both drawables through the
 * application context before building the selector.
 */
package cn.cynevik.calendar.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import cn.cynevik.assistant.android.main.WMApplication;

public class StateDrawables {

    private static StateListDrawable createSelector(Drawable defaultDrawable, Drawable activeDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The first matching entry wins, so the three active states come before the final fallback
        // entry, which applies only when none of them matches.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, activeDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, activeDrawable);
        stateListDrawable.addState(new int[]{0}, defaultDrawable);
        return stateListDrawable;
    }

    public static StateListDrawable fromResources(int defaultId, int activeId) {
        Context context = WMApplication.getInstance().getApplicationContext();
        // Both drawables come from the application context's resources, not from any activity's
        // theme.
        return createSelector(context.getResources().getDrawable(defaultId), context.getResources().getDrawable(activeId));
    }

    public static ColorStateList createColorStateList(int defaultColor, int activeColor) {
        // Each state row pairs with the colour at the same index, so the two arrays must keep the
        // same length and order.
        int[][] states = new int[][] {
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{0}                              // default
        };
        int[] colors = new int[] {
                activeColor, activeColor, activeColor, defaultColor
        };
        return new ColorStateList(states, colors);
    }
}
