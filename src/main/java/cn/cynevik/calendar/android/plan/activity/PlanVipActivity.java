/*
 * Shows the plan VIP page with a title and one button that opens the upgrade screen. The button is
 * found lazily, and applyTheme restyles its background with the theme's top bar color before the
 * base theme step runs.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.ActivityViewFinder;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.util.ActivityUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class PlanVipActivity extends BaseActivity {

  /**
   * The finder runs on the first getValue and its result is cached, so onCreate and applyTheme
   * share one TextView.
   */
  private final Lazy moreButtonFinder = LazyKt.lazy((Function0) (new ActivityViewFinder(this, R
    .id.btn_more)));

  @Override
  protected int getLayoutId() {
    return R.layout.activity_plan_vip_layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle(R.string.plan_vip_title);
    TextView moreButton = this.getMoreButton();
    moreButton.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        ActivityUtils.startActivity((Context) PlanVipActivity.this, UpgradeActivity.class);
      }
    }));
  }

  @Override
  public boolean applyTheme(ThemeAttrs themeStyles, String color) {
    TextView moreButton = this.getMoreButton();
    // The background is a rounded rectangle with corner radius 4.0F, filled with the theme's page
    // top bar color.
    moreButton.setBackground(ContextExtensionsKt.roundRectDrawable(themeStyles.getPageTopBarColor
      (), 4.0F));
    return super.applyTheme(themeStyles, color);
  }

  private final TextView getMoreButton() {
    Lazy lazy = this.moreButtonFinder;
    return (TextView) lazy.getValue();
  }
}
