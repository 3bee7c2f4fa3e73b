/*
 * Returns the fragment at a ViewPager's current position by having its adapter instantiate that
 * item, so the adapter must produce Fragments.
 */
package cn.cynevik.calendar.android.calendar.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    public static Fragment getCurrentFragment(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        return (Fragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

}
