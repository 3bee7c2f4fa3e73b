/*
 * Hosts the subscription pages in a ViewPager with a tab strip, plus search and today buttons in
 * the top bar. onActivityCreated builds the pager adapter from the child fragment manager and
 * shows the today button only on page 0. The today button asks the adapter for its events fragment
 * and scrolls it to today, and search opens SubscriptionSearchActivity. applyTheme colors both
 * top-bar buttons with the theme's text color.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.subscription.activity.SubscriptionSearchActivity;
import cn.cynevik.calendar.android.subscription.adapter.SubscriptionPagerAdapter;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.view.PagerSlidingTabStrip;

public class SubscriptionPagerFragment extends BaseFragment {
    @BindView(R.id.indicator)
    PagerSlidingTabStrip tabPageIndicator;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_today)
    TextView todayTv;
    @BindView(R.id.iv_search)
    ImageView navSearch;

    /**
     * Set in onActivityCreated; onTodayClick reads its events fragment, which may be null.
     */
    private SubscriptionPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_pager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleRes(R.string.subscription);
        // Up to three pages on each side of the current one are kept alive, so switching tabs does
        // not recreate them or reload their data.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new SubscriptionPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabPageIndicator.setViewPager(viewPager);
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (todayTv != null) {
                    // The today jump only applies to the events list on page 0, so on every other
                    // page the button is hidden.
                    todayTv.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.iv_search)
    public void onSearchClick() {
        ActivityUtils.startActivity(getActivity(), SubscriptionSearchActivity.class);
    }

    @OnClick(R.id.tv_today)
    public void onTodayClick() {
        SubscriptEventsFragment eventsFragment = pagerAdapter.getEventsFragment();
        // The events page may not exist yet, and then the tap does nothing.
        if (eventsFragment != null) {
            eventsFragment.scrollToToday();
        }
    }

    @Override
    public boolean applyTheme(ThemeAttrs themeAttrs, String themeId) {
        super.applyTheme(themeAttrs, themeId);
        // Theming can happen before the views are bound; the null check on todayTv also covers
        // navSearch, since both are bound together.
        if (todayTv != null) {
            navSearch.setImageResource(R.drawable.ic_nav_search);
            navSearch.setImageTintList(
                    ColorStateList.valueOf(themeAttrs.getPageTopBarTextColor()));
            todayTv.setTextColor(themeAttrs.getPageTopBarTextColor());
        }
        // Returns true whether or not the views were there to be themed.
        return true;
    }
}
