/*
 * Hosts a single PayTestFragment in a shared container layout and forwards activity results to it.
 */
package cn.cynevik.calendar.android.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.pay.fragment.PayTestFragment;

public class PayTestActivity extends BaseActivity {

    private PayTestFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_fragment_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up by container id; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            fragment = new PayTestFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else {
            fragment = (PayTestFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment is null if that lookup found nothing, and in that case results are dropped.
        // Otherwise the result is passed on by hand with its request and result codes unchanged.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
