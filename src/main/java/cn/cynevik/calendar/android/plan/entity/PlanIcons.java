/*
 * Maps a to-do's icon index to one of ten drawables and gives one round background for every
 * index; any int, negative or past the end, wraps into range, so a lookup never throws.
 */
package cn.cynevik.calendar.android.plan.entity;

import cn.cynevik.calendar.android.R;

/** The icons a to-do can carry (by index) and the round background drawn behind them. */
public final class PlanIcons {
    private static final int[] ICONS = {
            R.drawable.category_default_icon_0, R.drawable.category_default_icon_1,
            R.drawable.category_default_icon_2, R.drawable.category_default_icon_3,
            R.drawable.category_default_icon_4, R.drawable.category_default_icon_5,
            R.drawable.category_default_icon_6, R.drawable.category_default_icon_7,
            R.drawable.category_default_icon_8, R.drawable.category_default_icon_9};

    private PlanIcons() {
    }

    public static int getIconRes(int index) {
        // floorMod keeps negatives in 0..9 too: index -1 gives ICONS[9], and 12 gives ICONS[2].
        return ICONS[Math.floorMod(index, ICONS.length)];
    }

    public static int getIconBgRes(int index) {
        return R.drawable.plan_icon_bg;
    }
}
