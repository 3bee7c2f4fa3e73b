/*
 * Shows a new PlanFiledFragment through the fragment host base activity, which adds it on first
 * creation.
 */
package cn.cynevik.calendar.android.plan.activity;

import cn.cynevik.calendar.android.plan.detail.PlanFiledFragment;

public final class PlanFiledActivity extends FragmentHostActivity {

  public PlanFiledActivity() {
    super(new PlanFiledFragment());
  }

}
