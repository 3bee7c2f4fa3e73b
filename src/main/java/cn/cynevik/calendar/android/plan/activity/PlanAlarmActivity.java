/*
 * Hosts the alarm settings screen in a single-fragment activity. createFragment hands off to
 * getAlarmFragment, which builds the fragment from its factory without reading the intent.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.plan.detail.AlarmSettingFragment;

public final class PlanAlarmActivity extends SingleFragmentActivity {

  @Override
  public BaseFragment createFragment(Intent intent) {
    return getAlarmFragment(intent);
  }

  protected AlarmSettingFragment getAlarmFragment(Intent intent) {
    return AlarmSettingFragment.FACTORY.create();
  }
}
