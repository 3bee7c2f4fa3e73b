/*
 * Connects UpgradeFragment to whichever upgrade layout was inflated. The upgrade, coupon,
 * agreement and privacy views are required, and each gets a debounced listener that calls the
 * fragment's handler. The four user-info views are looked up optionally, so they stay null in
 * layouts without them, which refreshUserInfo's null check depends on. unbind clears every field
 * and listener, and may run only once.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class UpgradeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private UpgradeFragment target;

  /**
   * These button fields are kept so unbind can remove each listener from the exact view it was set
   * on.
   */
  private View upgradeButton;

  private View exCouponButton;

  private View agreementButton;

  private View privacyButton;

  public UpgradeFragment_ViewBinding(final UpgradeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One view is both the btnUpgrade field and the click source, so the error message names both
    // if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_upgrade, "field 'btnUpgrade' and method 'onUpgradeClick'");
    // Throws if the view found is not a TextView.
    target.btnUpgrade = Utils.castView(view, R.id.btn_upgrade, "field 'btnUpgrade'", TextView.class);
    upgradeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeClick();
      }
    });
    // Optional lookups return null instead of throwing when the id is absent.
    target.ivUserAvatar = Utils.findOptionalViewAsType(source, R.id.iv_user_avatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvUserName = Utils.findOptionalViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvVipExpire = Utils.findOptionalViewAsType(source, R.id.tv_vip_expire, "field 'tvVipExpire'", TextView.class);
    target.tvVipExpireAfterRenew = Utils.findOptionalViewAsType(source, R.id.tv_vip_renew_expire, "field 'tvVipExpireAfterRenew'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ex_coupon, "method 'onExCouponClick'");
    exCouponButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExCouponClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agreement, "method 'onAgreementClick'");
    agreementButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'onPrivacyClick'");
    privacyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeFragment target = this.target;
    // The target is nulled right after this check, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUpgrade = null;
    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.tvVipExpire = null;
    target.tvVipExpireAfterRenew = null;

    upgradeButton.setOnClickListener(null);
    upgradeButton = null;
    exCouponButton.setOnClickListener(null);
    exCouponButton = null;
    agreementButton.setOnClickListener(null);
    agreementButton = null;
    privacyButton.setOnClickListener(null);
    privacyButton = null;

    super.unbind();
  }
}
