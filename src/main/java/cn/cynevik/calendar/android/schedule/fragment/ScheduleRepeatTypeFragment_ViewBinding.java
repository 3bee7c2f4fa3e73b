/*
 * Finds the recycler view in the root view for ScheduleRepeatTypeFragment, and clears it again on
 * unbind after the base class bindings are set up.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ScheduleRepeatTypeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ScheduleRepeatTypeFragment target;

  public ScheduleRepeatTypeFragment_ViewBinding(ScheduleRepeatTypeFragment target, View source) {
    super(target, source);

    this.target = target;

    // The view must exist and be a RecyclerView; otherwise the binding fails, using the field
    // description in its message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScheduleRepeatTypeFragment target = this.target;
    // A second unbind fails because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
