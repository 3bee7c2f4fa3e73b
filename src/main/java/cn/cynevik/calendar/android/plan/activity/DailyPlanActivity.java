/*
 * Shows a new DailyPlanFragment through the fragment host base activity, which adds it on first
 * creation.
 */
package cn.cynevik.calendar.android.plan.activity;

import cn.cynevik.calendar.android.plan.detail.DailyPlanFragment;

public final class DailyPlanActivity extends FragmentHostActivity {

  public DailyPlanActivity() {
    super(new DailyPlanFragment());
  }
}
