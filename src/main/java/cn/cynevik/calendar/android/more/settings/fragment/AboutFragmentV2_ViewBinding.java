/*
 * Connects AboutFragmentV2 to its inflated layout. The constructor looks up the version TextView
 * and six clickable rows by id, stores each row and gives it a debouncing click listener that
 * calls the matching fragment handler. unbind reverses this, clearing the fragment's field and
 * every listener so the views no longer reference the fragment.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class AboutFragmentV2_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and cleared first in unbind; a null value marks the bindings as already
   * cleared.
   */
  private AboutFragmentV2 target;

  /**
   * Each row view is kept only so unbind can later remove its listener.
   */
  private View usageProtocolView;

  private View privacyPolicyView;

  private View marketScoreView;

  private View licenseView;

  private View checkUpdateView;

  private View aboutView;

  @UiThread
  public AboutFragmentV2_ViewBinding(AboutFragmentV2 target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not a TextView, naming
    // the field in the message. Each findRequiredView call below likewise throws when its row is
    // missing, naming the handler method.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_about_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_about, "method 'onAboutClick'");
    aboutView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a rapid double tap does not run onAboutClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_usage_protocol, "method 'onUsageProtocolClick'");
    usageProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUsageProtocolClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_privacy_policy, "method 'onPrivacyPolicyClick'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyPolicyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_market_score, "method 'onMarketScoreClick'");
    marketScoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMarketScoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_license, "method 'onLicenseClick'");
    licenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLicenseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_check_update, "method 'onCheckUpdateClick'");
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckUpdateClick();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragmentV2 target = this.target;
    // A second call fails here instead of reaching the row fields, which the first call already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;

    aboutView.setOnClickListener(null);
    aboutView = null;
    usageProtocolView.setOnClickListener(null);
    usageProtocolView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    marketScoreView.setOnClickListener(null);
    marketScoreView = null;
    licenseView.setOnClickListener(null);
    licenseView = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;

    // The base binding is released last, after this class's own fields and listeners.
    super.unbind();
  }
}
