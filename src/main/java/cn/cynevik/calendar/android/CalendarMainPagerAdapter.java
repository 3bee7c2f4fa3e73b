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

    private List<View> tabViews = new ArrayList<>();
    private List<BaseFragment> fragments;
    private boolean expand, snapWeek;
    private int iconVariant;

    /**
     * Builds the four tabs in a fixed order: calendar, schedule, reminder, subscription. getItem,
     * getTabIconRes and refreshTodayIcon all rely on these positions.
     */
    public CalendarMainPagerAdapter(Context context, FragmentManager fm, String calendarMonthModel, int iconVariant) {
        super(fm);
        fragments = new ArrayList<>();
        // Any value other than "month" or "week", null included, leaves both flags false. Calling
        // equals on the literal keeps a null model from throwing.
        expand = "month".equals(calendarMonthModel);
        snapWeek = "week".equals(calendarMonthModel);
        this.iconVariant = iconVariant;
        List<Drawable> drawables = createTabIcons(iconVariant);
        // Each tab takes the selector at its own index, so the drawables list must keep the same
        // order as the tabs.
        addTab(context, 2131887235, drawables.get(0));
        addTab(context, 2131887242, drawables.get(1));
        addTab(context, 2131887241, drawables.get(2));
        addTab(context, 2131887243, drawables.get(3));
        // Four null slots are needed up front because getItem uses set(), which throws on an empty
        // list.
        for (int i = 0; i < 4; i++) {
            fragments.add(null);
        }
    }

    private void addTab(Context context, @StringRes int titleRes, Drawable drawable) {
        // With a null context no tab view is added, so getCount returns 0 and getTabView has
        // nothing to return.
        if (context == null) return;
        View contentView = createTabView(context);
        ((TextView) contentView.findViewById(R.id.text)).setText(titleRes);
        ((ImageView) contentView.findViewById(R.id.icon)).setImageDrawable(drawable);
        tabViews.add(contentView);
    }

    /**
     * Every selector is built from (unselected, selected) resources, in tab order 0 to 3.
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
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH is always 1 to 31, so the default branch is never reached. Variant 20 has
        // its own icon set; any other variant uses the second set.
        switch (day) {
            case 1:
                return iconVariant == 20 ? 2131231175 : 2131231237;
            case 2:
                return iconVariant == 20 ? 2131231186 : 2131231248;
            case 3:
                return iconVariant == 20 ? 2131231197 : 2131231259;
            case 4:
                return iconVariant == 20 ? 2131231200 : 2131231262;
            case 5:
                return iconVariant == 20 ? 2131231201 : 2131231263;
            case 6:
                return iconVariant == 20 ? 2131231202 : 2131231264;
            case 7:
                return iconVariant == 20 ? 2131231203 : 2131231265;
            case 8:
                return iconVariant == 20 ? 2131231204 : 2131231266;
            case 9:
                return iconVariant == 20 ? 2131231205 : 2131231267;
            case 10:
                return iconVariant == 20 ? 2131231176 : 2131231238;
            case 11:
                return iconVariant == 20 ? 2131231177 : 2131231239;
            case 12:
                return iconVariant == 20 ? 2131231178 : 2131231240;
            case 13:
                return iconVariant == 20 ? 2131231179 : 2131231241;
            case 14:
                return iconVariant == 20 ? 2131231180 : 2131231242;
            case 15:
                return iconVariant == 20 ? 2131231181 : 2131231243;
            case 16:
                return iconVariant == 20 ? 2131231182 : 2131231244;
            case 17:
                return iconVariant == 20 ? 2131231183 : 2131231245;
            case 18:
                return iconVariant == 20 ? 2131231184 : 2131231246;
            case 19:
                return iconVariant == 20 ? 2131231185 : 2131231247;
            case 20:
                return iconVariant == 20 ? 2131231187 : 2131231249;
            case 21:
                return iconVariant == 20 ? 2131231188 : 2131231250;
            case 22:
                return iconVariant == 20 ? 2131231189 : 2131231251;
            case 23:
                return iconVariant == 20 ? 2131231190 : 2131231252;
            case 24:
                return iconVariant == 20 ? 2131231191 : 2131231253;
            case 25:
                return iconVariant == 20 ? 2131231192 : 2131231254;
            case 26:
                return iconVariant == 20 ? 2131231193 : 2131231255;
            case 27:
                return iconVariant == 20 ? 2131231194 : 2131231256;
            case 28:
                return iconVariant == 20 ? 2131231195 : 2131231257;
            case 29:
                return iconVariant == 20 ? 2131231196 : 2131231258;
            case 30:
                return iconVariant == 20 ? 2131231198 : 2131231260;
            case 31:
                return iconVariant == 20 ? 2131231199 : 2131231261;
            default:
                return 0;
        }
    }

    /**
     * 按当天日期选取日历标签的选中图标.
     */
    private int getDateBackgroundRes(int iconVariant) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Uses the same day lookup as getDateIconRes, and the same variant 20 split.
        switch (day) {
            case 1:
                return iconVariant == 20 ? 2131231113 : 2131231206;
            case 2:
                return iconVariant == 20 ? 2131231124 : 2131231217;
            case 3:
                return iconVariant == 20 ? 2131231135 : 2131231228;
            case 4:
                return iconVariant == 20 ? 2131231138 : 2131231231;
            case 5:
                return iconVariant == 20 ? 2131231139 : 2131231232;
            case 6:
                return iconVariant == 20 ? 2131231140 : 2131231233;
            case 7:
                return iconVariant == 20 ? 2131231141 : 2131231234;
            case 8:
                return iconVariant == 20 ? 2131231142 : 2131231235;
            case 9:
                return iconVariant == 20 ? 2131231143 : 2131231236;
            case 10:
                return iconVariant == 20 ? 2131231114 : 2131231207;
            case 11:
                return iconVariant == 20 ? 2131231115 : 2131231208;
            case 12:
                return iconVariant == 20 ? 2131231116 : 2131231209;
            case 13:
                return iconVariant == 20 ? 2131231117 : 2131231210;
            case 14:
                return iconVariant == 20 ? 2131231118 : 2131231211;
            case 15:
                return iconVariant == 20 ? 2131231119 : 2131231212;
            case 16:
                return iconVariant == 20 ? 2131231120 : 2131231213;
            case 17:
                return iconVariant == 20 ? 2131231121 : 2131231214;
            case 18:
                return iconVariant == 20 ? 2131231122 : 2131231215;
            case 19:
                return iconVariant == 20 ? 2131231123 : 2131231216;
            case 20:
                return iconVariant == 20 ? 2131231125 : 2131231218;
            case 21:
                return iconVariant == 20 ? 2131231126 : 2131231219;
            case 22:
                return iconVariant == 20 ? 2131231127 : 2131231220;
            case 23:
                return iconVariant == 20 ? 2131231128 : 2131231221;
            case 24:
                return iconVariant == 20 ? 2131231129 : 2131231222;
            case 25:
                return iconVariant == 20 ? 2131231130 : 2131231223;
            case 26:
                return iconVariant == 20 ? 2131231131 : 2131231224;
            case 27:
                return iconVariant == 20 ? 2131231132 : 2131231225;
            case 28:
                return iconVariant == 20 ? 2131231133 : 2131231226;
            case 29:
                return iconVariant == 20 ? 2131231134 : 2131231227;
            case 30:
                return iconVariant == 20 ? 2131231136 : 2131231229;
            case 31:
                return iconVariant == 20 ? 2131231137 : 2131231230;
            default:
                return 0;
        }
    }

    /**
     * Call this when the date changes so the calendar tab shows today's day. It needs tab 0 to
     * exist, which means the constructor must have had a non-null context.
     */
    public void refreshTodayIcon() {
        View calendarTabView = tabViews.get(0);
        // Arguments go in the same (unselected, selected) order as createTabIcons.
        StateListDrawable drawable = StateDrawables.fromResources(getDateIconRes(iconVariant), getDateBackgroundRes(iconVariant));
        ((ImageView) calendarTabView.findViewById(R.id.icon)).setImageDrawable(drawable);
    }

    /**
     * Variant 20 picks its own resources; every other variant shares one set. Indices outside 0 to
     * 3 fall through and return 0.
     */
    private int getTabIconRes(int iconVariant, int index, boolean selected) {
        if (iconVariant == 20) {
            if (index == 0) {
                return selected ? 2131231748 : 2131231749;
            } else if (index == 1) {
                return selected ? 2131232367 : 2131232368;
            } else if (index == 3) {
                return selected ? 2131232408 : 2131232409;
            } else if (index == 2) {
                return selected ? 2131232311 : 2131232312;
            }
        } else {
            if (index == 0) {
                return selected ? 2131231748 : 2131231750;
            } else if (index == 1) {
                return selected ? 2131232367 : 2131232369;
            } else if (index == 3) {
                return selected ? 2131232408 : 2131232410;
            } else if (index == 2) {
                return selected ? 2131232310 : 2131232313;
            }
        }
        return 0;
    }

    private View createTabView(Context context) {
        // With a null root the view is returned unattached, and the layout's own root layout
        // params are not applied.
        return View.inflate(context, 2131493659, null);
    }

    /**
     * 分发给所有已添加的fragment.
     */
    public boolean dispatchEvent(ThemeStyles style, String variant) {
        // Slots not yet instantiated are null. Fragments not yet added are skipped, so they
        // never receive the skin.
        for (BaseFragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.applySkin(style, variant);
            }
        }
        // Always reports the event as handled.
        return true;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for the
        // position. A fragment the manager restores is recorded by instantiateItem instead.
        switch (position) {
            case 0:
                result = new CalendarFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("expand", expand);
                bundle.putBoolean("snap_week", snapWeek);
                result.setArguments(bundle);
                ((List) fragments).set(0, result);
                break;
            case 1:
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
        // Positions outside 0 to 3 return null.
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position < fragments.size() && item instanceof BaseFragment) {
            fragments.set(position, (BaseFragment) item);
        }
        return item;
    }

    @Override
    public int getCount() {
        // Follows the number of tab views, not the four fragment slots.
        return tabViews.size();
    }

    @Nullable
    public Fragment getCachedFragment(int position) {
        // Positions from 4 up return null. A negative position throws, and a page not yet created
        // returns null.
        return position >= 4 ? null : fragments.get(position);
    }

    public View getTabView(int position) {
        return tabViews.get(position);
    }

}
