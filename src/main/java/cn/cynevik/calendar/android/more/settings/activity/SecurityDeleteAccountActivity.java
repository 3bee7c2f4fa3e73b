/*
 * Supplies the account-deletion fragment to a fragment container activity through an overridable
 * factory method.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.assistant.android.more.user.fragment.SecurityDeleteAccountFragment;

public class SecurityDeleteAccountActivity extends BaseFragmentContainerActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createDeleteAccountFragment(intent);
    }

    /**
     * The intent is accepted but not read here, so each call builds a new fragment with no
     * arguments; subclasses can override this to supply a different one.
     */
    protected SecurityDeleteAccountFragment createDeleteAccountFragment(Intent intent) {
        return new SecurityDeleteAccountFragment();
    }

}
