/*
 * Shows a new NewCategoryFragment through the fragment host base activity, which adds it on first
 * creation.
 */
package cn.cynevik.calendar.android.plan.activity;

import cn.cynevik.calendar.android.plan.detail.NewCategoryFragment;

public final class PlanNewCategoryActivity extends FragmentHostActivity {

  public PlanNewCategoryActivity() {
    super(new NewCategoryFragment());
  }
}
