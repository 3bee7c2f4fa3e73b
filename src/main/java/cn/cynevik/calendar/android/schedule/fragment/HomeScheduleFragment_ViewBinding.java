/*
 * Fills HomeScheduleFragment's view fields from the inflated layout, wires the date pop's click to
 * onDatePopClick, and clears everything again in unbind. Each lookup is required, so a missing or
 * wrongly typed view fails at bind time with a message naming the field. The click goes through
 * DebouncingOnClickListener, which ignores rapid repeat clicks, and a second unbind throws.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.view.CommonEmptyView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeScheduleFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HomeScheduleFragment target;

  private View datePopView;

  @UiThread
  public HomeScheduleFragment_ViewBinding(final HomeScheduleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", CommonEmptyView.class);
    target.list_top_line = Utils.findRequiredView(source, R.id.list_top_line, "field 'list_top_line'");
    View view = Utils.findRequiredView(source, R.id.tv_date_pop, "field 'tvDatePop' and method 'onDatePopClick'");
    target.tvDatePop = Utils.castView(view, R.id.tv_date_pop, "field 'tvDatePop'", TextView.class);
    // Kept so that unbind can detach the click listener from the same view.
    datePopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDatePopClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeScheduleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.list_top_line = null;
    target.tvDatePop = null;

    // Removing the listener drops the view's hold on target through the anonymous listener.
    datePopView.setOnClickListener(null);
    datePopView = null;

    // The base class clears its own bindings after this class's fields are nulled.
    super.unbind();
  }
}
