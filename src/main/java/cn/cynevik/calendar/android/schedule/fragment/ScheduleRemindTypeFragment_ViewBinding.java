/*
 * Connects the reminder-type page's list to its layout. The constructor lets the base binding run
 * and then looks up the required recycler_view, throwing if it is missing or has the wrong type.
 * unbind nulls the field before the base unbind, and a second unbind throws.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ScheduleRemindTypeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ScheduleRemindTypeFragment target;

  public ScheduleRemindTypeFragment_ViewBinding(ScheduleRemindTypeFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScheduleRemindTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
