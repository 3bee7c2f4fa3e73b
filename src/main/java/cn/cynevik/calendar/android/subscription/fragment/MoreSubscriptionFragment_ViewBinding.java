/*
 * Binds the list, spinner and tip views of MoreSubscriptionFragment and sends taps on the tip
 * image to onRetry; unbind reverses every step. A missing view makes the constructor throw, and
 * the error names the field or method that needed it.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class MoreSubscriptionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MoreSubscriptionFragment target;

  private View centerTipImage;

  public MoreSubscriptionFragment_ViewBinding(final MoreSubscriptionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The typed lookup also checks that the view is a RecyclerView, so a wrong type fails here at
    // bind time rather than at first use.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.centerTipView = Utils.findRequiredView(source, R.id.center_tip_view, "field 'centerTipView'");
    view = Utils.findRequiredView(source, R.id.center_tip_image, "method 'onRetry'");
    centerTipImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetry();
      }
    });
  }

  @Override
  public void unbind() {
    MoreSubscriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loadingView = null;
    target.centerTipView = null;

    // Removing the listener drops the anonymous class's reference to target, in case the view
    // outlives the fragment.
    centerTipImage.setOnClickListener(null);
    centerTipImage = null;

    super.unbind();
  }
}
