/*
 * Shows a new PlanBelongTypeFragment through the fragment host base activity, which adds it on
 * first creation.
 */
package cn.cynevik.calendar.android.plan.activity;

import cn.cynevik.calendar.android.plan.detail.PlanBelongTypeFragment;

public final class PlanBelongTypeActivity extends FragmentHostActivity {

  public PlanBelongTypeActivity() {
    super(new PlanBelongTypeFragment());
  }
}
