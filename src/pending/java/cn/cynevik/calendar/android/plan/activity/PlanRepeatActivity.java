package cn.cynevik.calendar.android.plan.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.plan.detail.RepeatSettingFragment;

public final class PlanRepeatActivity extends SingleFragmentActivity {

  @Override
  public BaseFragment createFragment(Intent intent) {
    return getRepeatFragment(intent);
  }

  /**
   * The intent is ignored. The repeat fragment is built without arguments, so extras sent to this
   * activity are unused.
   */
  protected RepeatSettingFragment getRepeatFragment(Intent intent) {
    return RepeatSettingFragment.FACTORY.create();
  }
}
