/*
 * Supplies the four pages of the main screen's pager and the tab views shown for them. The
 * constructor inflates one tab view per page, each with a title and a two-state icon chosen by
 * iconVariant, and reserves four null fragment slots. getItem and instantiateItem then fill those
 * slots with the fragment at each position, so dispatchSkin and getCachedFragment can reach
 * fragments the pager has already created. Page order is fixed by the order of the addTab calls,
 * and it must match the positions in getItem and the indices in getTabIconRes; refreshTodayIcon
 * later swaps the first tab's icon for one chosen by today's day of month.
 */
package cn.cynevik.calendar.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.cynevik.calendar.android.R;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.calendar.fragment2.CalendarFragment;
import cn.cynevik.calendar.android.reminder.fragment.ReminderTabFragment;
import cn.cynevik.calendar.android.schedule.fragment.ScheduleFragment;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptionPagerFragment;

import cn.cynevik.calendar.android.util.StateDrawables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

/**
 * 主界面各标签页的adapter.
 */
public class CalendarMainPagerAdapter extends FragmentPagerAdapter {

    /**
     * One inflated tab view per page, in page order; its size is the page count that getCount
     * reports.
     */
    private List<View> tabViews = new ArrayList<>();
    /**
     * One slot per page position, four in all. Each starts null and is filled as the pager creates
     * or restores that page. The adapter never clears these references.
     */
    private List<BaseFragment> fragments;
    /**
     * Derived once from the model string and passed to the first page's fragment as the "expand"
     * and "snap_week" arguments. At most one of them is true, and both are false for any other
     * string, including null.
     */
    private boolean expand, snapWeek;
    /**
     * Kept so that refreshTodayIcon picks its icons from the same variant the constructor used.
     */
    private int iconVariant;

    /**
     * A model of "month" sets expand and "week" sets snapWeek; a null model leaves both off,
     * because equals(null) is false. With a null context no tab views are built and getCount
     * reports 0 pages, yet the four fragment slots are still reserved.
     */
    public CalendarMainPagerAdapter(Context context, FragmentManager fm, String calendarMonthModel, int iconVariant) {
        super(fm);
        fragments = new ArrayList<>();
        expand = "month".equals(calendarMonthModel);
        snapWeek = "week".equals(calendarMonthModel);
        this.iconVariant = iconVariant;
        List<Drawable> drawables = createTabIcons(iconVariant);
        addTab(context, R.string.home_card_cal, drawables.get(0));
        addTab(context, R.string.home_card_schedule, drawables.get(1));
        addTab(context, R.string.home_card_reminder, drawables.get(2));
        addTab(context, R.string.subscription, drawables.get(3));
        // Pre-filling the list with nulls lets getItem and instantiateItem use set(position, …).
        // Calling set on an empty ArrayList would throw IndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            fragments.add(null);
        }
    }

    /**
     * Appends a tab view whose R.id.text and R.id.icon children receive the title and icon, so
     * each call takes the next page position. A null context skips the tab without error, which
     * leaves fewer tabs than fragment slots.
     */
    private void addTab(Context context, @StringRes int titleRes, Drawable drawable) {
        if (context == null) return;
        View contentView = createTabView(context);
        ((TextView) contentView.findViewById(R.id.text)).setText(titleRes);
        ((ImageView) contentView.findViewById(R.id.icon)).setImageDrawable(drawable);
        tabViews.add(contentView);
    }

    /**
     * Builds the four icons in page order. Each takes the selected=false resource as the first
     * argument and the selected=true resource as the second, so index i here must be the same page
     * as the i-th addTab call.
     */
    private List<Drawable> createTabIcons(int iconVariant) {
        List<Drawable> list = new ArrayList<>();
        list.add(StateDrawables.fromResources(getTabIconRes(iconVariant, 0, false), getTabIconRes(iconVariant, 0, true)));
        list.add(StateDrawables.fromResources(getTabIconRes(iconVariant, 1, false), getTabIconRes(iconVariant, 1, true)));
        list.add(StateDrawables.fromResources(getTabIconRes(iconVariant, 2, false), getTabIconRes(iconVariant, 2, true)));
        list.add(StateDrawables.fromResources(getTabIconRes(iconVariant, 3, false), getTabIconRes(iconVariant, 3, true)));
        return list;
    }

    /**
     * 按当天日期选取日历标签的未选中图标.
     */
    private int getDateIconRes(int iconVariant) {
        // Reads the current date in the default time zone on each call, so the result follows the
        // day the method runs. For example, on the 15th variant 20 gives tab_date_dark_15 and any
        // other variant gives tab_date_15; a day outside 1–31 yields 0.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (day) {
            case 1:
                return iconVariant == 20 ? R.drawable.tab_date_dark_1 : R.drawable.tab_date_1;
            case 2:
                return iconVariant == 20 ? R.drawable.tab_date_dark_2 : R.drawable.tab_date_2;
            case 3:
                return iconVariant == 20 ? R.drawable.tab_date_dark_3 : R.drawable.tab_date_3;
            case 4:
                return iconVariant == 20 ? R.drawable.tab_date_dark_4 : R.drawable.tab_date_4;
            case 5:
                return iconVariant == 20 ? R.drawable.tab_date_dark_5 : R.drawable.tab_date_5;
            case 6:
                return iconVariant == 20 ? R.drawable.tab_date_dark_6 : R.drawable.tab_date_6;
            case 7:
                return iconVariant == 20 ? R.drawable.tab_date_dark_7 : R.drawable.tab_date_7;
            case 8:
                return iconVariant == 20 ? R.drawable.tab_date_dark_8 : R.drawable.tab_date_8;
            case 9:
                return iconVariant == 20 ? R.drawable.tab_date_dark_9 : R.drawable.tab_date_9;
            case 10:
                return iconVariant == 20 ? R.drawable.tab_date_dark_10 : R.drawable.tab_date_10;
            case 11:
                return iconVariant == 20 ? R.drawable.tab_date_dark_11 : R.drawable.tab_date_11;
            case 12:
                return iconVariant == 20 ? R.drawable.tab_date_dark_12 : R.drawable.tab_date_12;
            case 13:
                return iconVariant == 20 ? R.drawable.tab_date_dark_13 : R.drawable.tab_date_13;
            case 14:
                return iconVariant == 20 ? R.drawable.tab_date_dark_14 : R.drawable.tab_date_14;
            case 15:
                return iconVariant == 20 ? R.drawable.tab_date_dark_15 : R.drawable.tab_date_15;
            case 16:
                return iconVariant == 20 ? R.drawable.tab_date_dark_16 : R.drawable.tab_date_16;
            case 17:
                return iconVariant == 20 ? R.drawable.tab_date_dark_17 : R.drawable.tab_date_17;
            case 18:
                return iconVariant == 20 ? R.drawable.tab_date_dark_18 : R.drawable.tab_date_18;
            case 19:
                return iconVariant == 20 ? R.drawable.tab_date_dark_19 : R.drawable.tab_date_19;
            case 20:
                return iconVariant == 20 ? R.drawable.tab_date_dark_20 : R.drawable.tab_date_20;
            case 21:
                return iconVariant == 20 ? R.drawable.tab_date_dark_21 : R.drawable.tab_date_21;
            case 22:
                return iconVariant == 20 ? R.drawable.tab_date_dark_22 : R.drawable.tab_date_22;
            case 23:
                return iconVariant == 20 ? R.drawable.tab_date_dark_23 : R.drawable.tab_date_23;
            case 24:
                return iconVariant == 20 ? R.drawable.tab_date_dark_24 : R.drawable.tab_date_24;
            case 25:
                return iconVariant == 20 ? R.drawable.tab_date_dark_25 : R.drawable.tab_date_25;
            case 26:
                return iconVariant == 20 ? R.drawable.tab_date_dark_26 : R.drawable.tab_date_26;
            case 27:
                return iconVariant == 20 ? R.drawable.tab_date_dark_27 : R.drawable.tab_date_27;
            case 28:
                return iconVariant == 20 ? R.drawable.tab_date_dark_28 : R.drawable.tab_date_28;
            case 29:
                return iconVariant == 20 ? R.drawable.tab_date_dark_29 : R.drawable.tab_date_29;
            case 30:
                return iconVariant == 20 ? R.drawable.tab_date_dark_30 : R.drawable.tab_date_30;
            case 31:
                return iconVariant == 20 ? R.drawable.tab_date_dark_31 : R.drawable.tab_date_31;
            default:
                return 0;
        }
    }

    /**
     * 按当天日期选取日历标签的选中图标.
     */
    private int getDateSelectedIconRes(int iconVariant) {
        // Same day-of-month lookup as getDateIconRes, but for the selected icons; for example,
        // variant 20 on the 3rd gives tab_date_dark_selected_3.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (day) {
            case 1:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_1 : R.drawable.tab_date_selected_1;
            case 2:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_2 : R.drawable.tab_date_selected_2;
            case 3:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_3 : R.drawable.tab_date_selected_3;
            case 4:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_4 : R.drawable.tab_date_selected_4;
            case 5:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_5 : R.drawable.tab_date_selected_5;
            case 6:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_6 : R.drawable.tab_date_selected_6;
            case 7:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_7 : R.drawable.tab_date_selected_7;
            case 8:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_8 : R.drawable.tab_date_selected_8;
            case 9:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_9 : R.drawable.tab_date_selected_9;
            case 10:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_10 : R.drawable.tab_date_selected_10;
            case 11:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_11 : R.drawable.tab_date_selected_11;
            case 12:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_12 : R.drawable.tab_date_selected_12;
            case 13:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_13 : R.drawable.tab_date_selected_13;
            case 14:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_14 : R.drawable.tab_date_selected_14;
            case 15:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_15 : R.drawable.tab_date_selected_15;
            case 16:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_16 : R.drawable.tab_date_selected_16;
            case 17:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_17 : R.drawable.tab_date_selected_17;
            case 18:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_18 : R.drawable.tab_date_selected_18;
            case 19:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_19 : R.drawable.tab_date_selected_19;
            case 20:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_20 : R.drawable.tab_date_selected_20;
            case 21:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_21 : R.drawable.tab_date_selected_21;
            case 22:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_22 : R.drawable.tab_date_selected_22;
            case 23:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_23 : R.drawable.tab_date_selected_23;
            case 24:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_24 : R.drawable.tab_date_selected_24;
            case 25:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_25 : R.drawable.tab_date_selected_25;
            case 26:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_26 : R.drawable.tab_date_selected_26;
            case 27:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_27 : R.drawable.tab_date_selected_27;
            case 28:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_28 : R.drawable.tab_date_selected_28;
            case 29:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_29 : R.drawable.tab_date_selected_29;
            case 30:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_30 : R.drawable.tab_date_selected_30;
            case 31:
                return iconVariant == 20 ? R.drawable.tab_date_dark_selected_31 : R.drawable.tab_date_selected_31;
            default:
                return 0;
        }
    }

    /**
     * Replaces the generic calendar icon set by the constructor with a two-state icon numbered for
     * today; call it again after the date changes. The tabs must have been built with a non-null
     * context, since tabViews.get(0) throws IndexOutOfBoundsException on an empty list.
     */
    public void refreshTodayIcon() {
        View calendarTabView = tabViews.get(0);
        StateListDrawable drawable = StateDrawables.fromResources(getDateIconRes(iconVariant), getDateSelectedIconRes(iconVariant));
        ((ImageView) calendarTabView.findViewById(R.id.icon)).setImageDrawable(drawable);
    }

    /**
     * Maps a page index and a selected flag to a drawable. Variant 20 swaps in dark unselected
     * icons and, for index 2 only, a dark selected icon; for example, (20, 2, true) gives
     * tab_reminder_dark_selected. The selected icons of indices 0, 1 and 3 are the same in both
     * variants, and any other index falls through to 0.
     */
    private int getTabIconRes(int iconVariant, int index, boolean selected) {
        if (iconVariant == 20) {
            if (index == 0) {
                return selected ? R.drawable.tab_calendar_selected : R.drawable.tab_calendar_dark;
            } else if (index == 1) {
                return selected ? R.drawable.tab_schedule_selected : R.drawable.tab_schedule_dark;
            } else if (index == 3) {
                return selected ? R.drawable.tab_subscription_selected : R.drawable.tab_subscription_dark;
            } else if (index == 2) {
                return selected ? R.drawable.tab_reminder_dark_selected : R.drawable.tab_reminder_dark;
            }
        } else {
            if (index == 0) {
                return selected ? R.drawable.tab_calendar_selected : R.drawable.tab_calendar;
            } else if (index == 1) {
                return selected ? R.drawable.tab_schedule_selected : R.drawable.tab_schedule;
            } else if (index == 3) {
                return selected ? R.drawable.tab_subscription_selected : R.drawable.tab_subscription;
            } else if (index == 2) {
                return selected ? R.drawable.tab_reminder_selected : R.drawable.tab_reminder;
            }
        }
        return 0;
    }

    /**
     * Inflates with no parent, so the root element's layout parameters are not applied until the
     * caller attaches the view.
     */
    private View createTabView(Context context) {
        return View.inflate(context, R.layout.item_calendar_main_tab, null);
    }

    /**
     * 分发给所有已添加的fragment.
     */
    public boolean dispatchSkin(ThemeStyles style, String skinPackageName) {
        // Slots not yet instantiated are null. Fragments not yet added are skipped, so they
        // never receive the skin.
        for (BaseFragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.applySkin(style, skinPackageName);
            }
        }
        // The result is true however many fragments received the skin, including none.
        return true;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position outside 0–3, and that null is what the method returns.
        Fragment result = null;
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for the
        // position. A fragment the manager restores is recorded by instantiateItem instead.
        switch (position) {
            case 0:
                // The first page receives the model flags fixed at construction as arguments;
                // later changes to the model do not reach an existing adapter.
                result = new CalendarFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("expand", expand);
                bundle.putBoolean("snap_week", snapWeek);
                // result is declared as Fragment, so the next line stores it through a raw List,
                // which the compiler does not type-check against BaseFragment.
                result.setArguments(bundle);
                ((List) fragments).set(0, result);
                break;
            case 1:
                // The factory's flag is passed as false here; each position overwrites its own
                // slot, so a later getItem call for the same position replaces the earlier
                // reference.
                ScheduleFragment scheduleFragment = ScheduleFragment.newInstance(false);
                fragments.set(1, scheduleFragment);
                result = scheduleFragment;
                break;
            case 2:
                ReminderTabFragment reminderFragment = new ReminderTabFragment();
                fragments.set(2, reminderFragment);
                result = reminderFragment;
                break;
            case 3:
                SubscriptionPagerFragment subscriptionFragment = new SubscriptionPagerFragment();
                fragments.set(3, subscriptionFragment);
                result = subscriptionFragment;
                break;
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the manager already holds for this position, or one made by
        // getItem. Recording it here keeps the slot pointing at the live instance after the
        // manager restores fragments, a case in which getItem is not called.
        Object item = super.instantiateItem(container, position);
        // The size check guards positions beyond the four slots, and only BaseFragment instances
        // are stored because the list is typed to them.
        if (position < fragments.size() && item instanceof BaseFragment) {
            fragments.set(position, (BaseFragment) item);
        }
        return item;
    }

    @Override
    public int getCount() {
        // The page count follows the tab views: 4 normally, and 0 if the constructor got a null
        // context.
        return tabViews.size();
    }

    @Nullable
    public Fragment getCachedFragment(int position) {
        // Returns null for positions 4 and above and for any slot the pager has not filled yet; a
        // negative position throws from get.
        return position >= 4 ? null : fragments.get(position);
    }

    public View getTabView(int position) {
        // Throws IndexOutOfBoundsException for a position that has no tab view.
        return tabViews.get(position);
    }

}
