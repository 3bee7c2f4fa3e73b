/*
 * Binds only the empty view of MySubscriptionFragment and clears it in unbind, since the fragment
 * finds its RecyclerView itself. The lookup throws if the layout lacks the view, and a second
 * unbind throws too.
 */
package cn.cynevik.calendar.android.subscription.fragment;

import android.view.View;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.view.CommonEmptyView;

public class MySubscriptionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MySubscriptionFragment target;

  public MySubscriptionFragment_ViewBinding(MySubscriptionFragment target, View source) {
    super(target, source);

    this.target = target;

    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    MySubscriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;

    super.unbind();
  }
}
