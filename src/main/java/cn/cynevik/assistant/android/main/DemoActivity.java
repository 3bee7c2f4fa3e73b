/*
 * Screen that only shows the activity_demo layout, with no behaviour of its own.
 */
package cn.cynevik.assistant.android.main;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;

public class DemoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demo;
    }
}
