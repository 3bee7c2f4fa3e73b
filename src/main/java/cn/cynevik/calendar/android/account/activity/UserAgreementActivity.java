/*
 * Shows a UrlWebFragment built from the key extra in the intent, and lets the back key move back
 * through the web page before the screen closes.
 */
package cn.cynevik.calendar.android.account.activity;

import android.app.Activity;
import android.content.Intent;

import cn.cynevik.calendar.android.account.fragment.UrlWebFragment;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;

public class UserAgreementActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createAgreementFragment(intent);
    }

    protected UrlWebFragment createAgreementFragment(Intent intent) {
        // getStringExtra gives null when start was not used and no key extra is present.
        String key = intent.getStringExtra("key");
        return UrlWebFragment.newInstance(key);
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment used the back press itself. Only when it returns false
        // does the activity finish as usual.
        if (((UrlWebFragment) getFragment()).goBack()) return;
        super.onBackPressed();
    }

    public static void start(Activity activity, String key) {
        Intent intent = new Intent(activity, UserAgreementActivity.class);
        intent.putExtra("key", key);
        activity.startActivity(intent);
    }
}
