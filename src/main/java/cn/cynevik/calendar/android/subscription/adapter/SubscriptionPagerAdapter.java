/*
 * Supplies three subscription tabs to a ViewPager: events, my subscriptions and more categories.
 * It exposes the events fragment through getEventsFragment. The titles are added in the
 * constructor, and getCount is the title count, so their order must match the positions handled in
 * getItem.
 */
package cn.cynevik.calendar.android.subscription.adapter;

import android.content.Context;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.subscription.fragment.MoreSubscriptionFragment;
import cn.cynevik.calendar.android.subscription.fragment.MySubscriptionFragment;
import cn.cynevik.calendar.android.subscription.fragment.SubscriptEventsFragment;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPagerAdapter extends FragmentPagerAdapter {
    private List<String> pageTitles = new ArrayList<>();
    /**
     * Null until page 0 has been instantiated.
     */
    private SubscriptEventsFragment eventsFragment;

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. Positions outside 0 to 2 yield null, and getCount keeps
        // those positions from being requested as long as there are three titles.
        switch (position) {
            case 0:
                eventsFragment = new SubscriptEventsFragment();
                return eventsFragment;
            case 1:
                return new MySubscriptionFragment();
            case 2:
                return new MoreSubscriptionFragment();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment the manager restores does not pass through getItem, so it is recorded here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof SubscriptEventsFragment) {
            eventsFragment = (SubscriptEventsFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps any index onto the three titles; for example, position 4 gives 4 % 3 =
        // 1, the "my subscriptions" title.
        return pageTitles.get(position % pageTitles.size());
    }

    public SubscriptionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        pageTitles.add(context.getString(R.string.subscription_events));
        pageTitles.add(context.getString(R.string.subscription_my));
        pageTitles.add(context.getString(R.string.subscription_more));
    }

    public SubscriptEventsFragment getEventsFragment() {
        return eventsFragment;
    }
}
