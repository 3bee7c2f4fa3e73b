/*
 * Hosts an ActiveListFragment as its single fragment and ignores the intent's contents;
 * createListFragment can be overridden to supply another list fragment.
 */
package cn.cynevik.calendar.android.more.active.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.active.fragment.ActiveListFragment;

public class ActiveListActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createListFragment(intent);
    }

    protected ActiveListFragment createListFragment(Intent intent) {
        return new ActiveListFragment();
    }
}
