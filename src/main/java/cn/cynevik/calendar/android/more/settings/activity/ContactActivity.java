/*
 * Shows the contact screen as a single ContactFragment. A protected factory that subclasses can
 * override builds the fragment, and the launching intent is passed on but never read.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.settings.fragment.ContactFragment;

/**
 * 联系我们
 */
public class ContactActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createContactFragment(intent);
    }

    protected ContactFragment createContactFragment(Intent intent) {
        return new ContactFragment();
    }
}
