/*
 * Binds SubscriptionPagerFragment's views through ButterKnife's Utils helpers. The constructor
 * finds the pager, the tab strip, the today label and the search icon in the source view and
 * stores them on the fragment. Clicks on the label and the icon go to onTodayClick and
 * onSearchClick through DebouncingOnClickListener. unbind reverses all of this and may run only
 * once; the base binding is set up first and released last.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.view.PagerSlidingTabStrip;

public class SubscriptionPagerFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared first in unbind, so a second unbind finds null and throws.
     */
    private SubscriptionPagerFragment target;

    /**
     * Kept only so unbind can detach the click listener; todayTv on the fragment points at the
     * same view.
     */
    private View todayView;
    private View searchView;

    public SubscriptionPagerFragment_ViewBinding(final SubscriptionPagerFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has the
        // wrong type, so a mismatched layout fails here, at bind time.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        View view = Utils.findRequiredView(source, R.id.tv_today, "field 'todayTv' and method 'onTodayClick'");
        target.todayTv = Utils.castView(view, R.id.tv_today, "field 'todayTv'", TextView.class);
        todayView = view;
        // DebouncingOnClickListener filters rapid repeat clicks, so a double tap calls
        // onTodayClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTodayClick();
            }
        });
        target.tabPageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'tabPageIndicator'", PagerSlidingTabStrip.class);
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'navSearch' and method 'onSearchClick'");
        target.navSearch = Utils.castView(view, R.id.iv_search, "field 'navSearch'", ImageView.class);
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClick();
            }
        });
    }

    @Override
    public void unbind() {
        SubscriptionPagerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment must not use these views; the listeners are removed next, before
        // the base binding is released.
        target.viewPager = null;
        target.todayTv = null;
        target.tabPageIndicator = null;
        target.navSearch = null;

        todayView.setOnClickListener(null);
        todayView = null;
        searchView.setOnClickListener(null);
        searchView = null;

        super.unbind();
    }
}
