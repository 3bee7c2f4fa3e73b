/*
 * Binds the spinner and tip views of CateSubscriptionFragment and sends taps on the tip image to
 * onRetry; unbind undoes each step. Every lookup throws if the layout lacks the view, and the
 * error names the field or method that needed it.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class CateSubscriptionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CateSubscriptionFragment target;

  private View centerTipImage;

  public CateSubscriptionFragment_ViewBinding(final CateSubscriptionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.centerTipView = Utils.findRequiredView(source, R.id.center_tip_view, "field 'centerTipView'");
    view = Utils.findRequiredView(source, R.id.center_tip_image, "method 'onRetry'");
    centerTipImage = view;
    // DebouncingOnClickListener drops rapid repeated taps, so a burst of taps starts only one
    // reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetry();
      }
    });
  }

  @Override
  public void unbind() {
    CateSubscriptionFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.centerTipView = null;

    centerTipImage.setOnClickListener(null);
    centerTipImage = null;

    super.unbind();
  }
}
