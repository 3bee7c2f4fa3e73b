/*
 * Maps a daily plan index from 0 to 15 to its icon drawable, its colour and its display name, so
 * that one index picks matching entries in all three lookups. Index 11 and every index outside the
 * range fall back to the same entry: the recitewords icon, the recite colour and item 0 of the
 * plan_daily array. Names are taken from that string array through a fixed reordering, not by the
 * index itself.
 */
package cn.cynevik.calendar.android.plan.entity;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;

/**
 * Stateless; callers reach it through INSTANCE, since the constructor is private.
 */
public final class DailyPlanHelper {

    public final static DailyPlanHelper INSTANCE = new DailyPlanHelper();

    private DailyPlanHelper() {
    }

    /**
     * Returns a drawable resource id only; nothing is loaded here.
     */
    public final int getIcon(int index) {
        // This starting value doubles as the answer for index 11, which has no case, and for any
        // unmatched index.
        int itemIconId = R.drawable.todo_usual_recitewords;
        switch (index) {
            case 0:
                // Example: index 0 returns the running icon, while getColor(0) and getName(0) give
                // the running colour and plan_daily item 12.
                itemIconId = R.drawable.todo_usual_running;
                break;
            case 1:
                itemIconId = R.drawable.todo_usual_yoga;
                break;
            case 2:
                itemIconId = R.drawable.todo_usual_swimming;
                break;
            case 3:
                itemIconId = R.drawable.todo_usual_walking;
                break;
            case 4:
                itemIconId = R.drawable.todo_usual_package;
                break;
            case 5:
                itemIconId = R.drawable.todo_usual_gotobedearly;
                break;
            case 6:
                itemIconId = R.drawable.todo_usual_getupearly;
                break;
            case 7:
                itemIconId = R.drawable.todo_usual_breakfast;
                break;
            case 8:
                itemIconId = R.drawable.todo_usual_keepsmile;
                break;
            case 9:
                itemIconId = R.drawable.todo_usual_notsmoke;
                break;
            case 10:
                itemIconId = R.drawable.todo_usual_notdrink;
                break;
            case 12:
                itemIconId = R.drawable.todo_usual_read;
                break;
            case 13:
                itemIconId = R.drawable.todo_usual_plan;
                break;
            case 14:
                itemIconId = R.drawable.todo_usual_summary;
                break;
            case 15:
                itemIconId = R.drawable.todo_usual_happywork;
                break;
        }
        return itemIconId;
    }

    /**
     * Picks a colour resource id by index, then returns whatever ContextExtensionsKt.getColor
     * makes of it.
     */
    public final int getColor(int index) {
        // Assigned in every branch, default included, so no initial value is needed.
        int colorId;
        switch (index) {
            case 0:
                colorId = R.color.daily_color_running;
                break;
            case 1:
                colorId = R.color.daily_color_yoga;
                break;
            case 2:
                colorId = R.color.daily_color_swimming;
                break;
            case 3:
                colorId = R.color.daily_color_walking;
                break;
            case 4:
                colorId = R.color.daily_color_expressage;
                break;
            case 5:
                colorId = R.color.daily_color_sleep_early;
                break;
            case 6:
                colorId = R.color.daily_color_get_up_early;
                break;
            case 7:
                colorId = R.color.daily_color_breakfast;
                break;
            case 8:
                colorId = R.color.daily_color_smiling;
                break;
            case 9:
                colorId = R.color.daily_color_smoking;
                break;
            case 10:
                colorId = R.color.daily_color_drink;
                break;
            case 11:
                colorId = R.color.daily_color_recite;
                break;
            case 12:
                colorId = R.color.daily_color_read;
                break;
            case 13:
                colorId = R.color.daily_color_work_plan;
                break;
            case 14:
                colorId = R.color.daily_color_summary;
                break;
            case 15:
                colorId = R.color.daily_color_happy_work;
                break;
            // Same id as case 11, so out-of-range indexes match the icon fallback.
            default:
                colorId = R.color.daily_color_recite;
                break;
        }
        return ContextExtensionsKt.getColor(colorId);
    }

    /**
     * Looks the string array up again on every call and returns one element through a fixed remap:
     * 0–3 read items 12–15, 4 reads item 11, 5–10 read the same positions, and 11–15 read items
     * 0–4.
     */
    public final String getName(int index) {
        String name;
        switch (index) {
            case 0:
                // plan_daily must hold at least 16 items, or the higher positions throw
                // ArrayIndexOutOfBoundsException.
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[12];
                break;
            case 1:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[13];
                break;
            case 2:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[14];
                break;
            case 3:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[15];
                break;
            case 4:
                // Index 4 pairs with the package icon and the expressage colour but reads item 11,
                // just before the 12–15 run.
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[11];
                break;
            case 5:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[5];
                break;
            case 6:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[6];
                break;
            case 7:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[7];
                break;
            case 8:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[8];
                break;
            case 9:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[9];
                break;
            case 10:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[10];
                break;
            case 11:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[0];
                break;
            case 12:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[1];
                break;
            case 13:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[2];
                break;
            case 14:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[3];
                break;
            case 15:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[4];
                break;
            // Falls back to item 0, the same entry that index 11 reads.
            default:
                name = ContextExtensionsKt.getStringArray2(R.array.plan_daily)[0];
                break;
        }
        return name;
    }
}
