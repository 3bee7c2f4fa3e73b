/*
 * Activity that shows the single fragment given to its constructor inside the container of the
 * shared fragment layout.
 */
package cn.cynevik.assistant.android.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.cynevik.calendar.android.base.BaseActivity;

import com.google.android.material.R;

import cn.cynevik.calendar.android.util.ActivityUtils;

public abstract class KTFragmentActivity extends BaseActivity {

    private Fragment fragment;

    protected KTFragmentActivity(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initStatusBar(this);
        // Only on a fresh start: after a restore the fragment manager brings back the earlier
        // fragment itself, so adding here would place a second copy. The arguments come from the
        // intent's fragment_bundle extra, which may be absent.
        if (savedInstanceState == null) {
            fragment.setArguments(getIntent().getBundleExtra("fragment_bundle"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_fragment_layout;
    }

}
