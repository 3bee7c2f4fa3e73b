/*
 * Turns a TabView tab back into its HomeTabId by id and builds a new fragment for that page on
 * each call, for the container to host. Every page except REMINDER gets the home-tab argument
 * through HomeTabCandidateHelper before it is returned. REMINDER's fragment comes from
 * ReminderTabFragment.newInstance(true) and is returned at once.
 */
package cn.cynevik.assistant.android.main.tab;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.cynevik.assistant.android.more.PersonalCenterFragmentV3;
import cn.cynevik.assistant.android.widget.TabPageContainer;
import cn.cynevik.assistant.android.widget.TabView;
import cn.cynevik.calendar.android.almanac.fragment.ChineseAlmanacFragment;
import cn.cynevik.calendar.android.calendar.fragment.PhysiologyCalendarFragment;
import cn.cynevik.calendar.android.calendar.fragment2.CalendarFragment;
import cn.cynevik.calendar.android.plan.fragment.TodoMainFragment;
import cn.cynevik.calendar.android.reminder.fragment.ReminderTabFragment;
import cn.cynevik.calendar.android.schedule.fragment.HomeScheduleFragment;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptionPagerFragment;

/**
 * Makes the page fragment of each home tab for MainActivity's TabPageContainer. Every page made
 * here sits on the home bar, so it carries the home-tab argument.
 */
public class PageFactory implements TabPageContainer.PageFactory {

    @NonNull
    @Override
    public Fragment createFragment(@NonNull TabView.Tab tab) {
        HomeTabId homeTab = HomeTabId.fromId(tab.getId());
        // An id that names no HomeTabId (fromId gives null) has no page, so it fails here rather
        // than falling through to the calendar page.
        if (homeTab == null) {
            throw new IllegalArgumentException("no page for tab " + tab.getId());
        }
        Fragment fragment;
        switch (homeTab) {
            case SCHEDULE:
                fragment = new HomeScheduleFragment();
                break;
            case REMINDER:
                // Returned at once, so the setHomeTabArgument step below is not applied to this
                // page; true is passed to newInstance instead.
                return ReminderTabFragment.newInstance(true);
            case SUBSCRIBE:
                fragment = new SubscriptionPagerFragment();
                break;
            case PLAN:
                fragment = new TodoMainFragment();
                break;
            case HUANG_LI:
                fragment = new ChineseAlmanacFragment();
                break;
            case PHYSIOLOGY_CALENDAR:
                fragment = new PhysiologyCalendarFragment();
                break;
            case MORE:
                fragment = new PersonalCenterFragmentV3();
                break;
            // CALENDAR shares the default branch, so an enum value with no case of its own would
            // get the calendar page.
            case CALENDAR:
            default:
                fragment = new CalendarFragment();
                break;
        }
        HomeTabCandidateHelper.setHomeTabArgument(true, fragment);
        return fragment;
    }
}
