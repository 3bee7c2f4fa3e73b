/*
 * Binds ReminderRemindTypeFragment's recycler_view to its recyclerView field and clears it again
 * in unbind.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ReminderRemindTypeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ReminderRemindTypeFragment target;

  public ReminderRemindTypeFragment_ViewBinding(ReminderRemindTypeFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReminderRemindTypeFragment target = this.target;
    // The binding may be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
