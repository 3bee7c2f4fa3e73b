/*
 * Binds the edit page's delete control on top of the add page's bindings. The parent binding runs
 * first; then the required tv_delete view goes into deleteBtn, and debounced clicks on it call
 * onDeleteClick. unbind clears the field and the listener before handing on to the parent's
 * unbind, and a second unbind throws.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ScheduleEditFragment_ViewBinding extends ScheduleAddFragment_ViewBinding {
  private ScheduleEditFragment target;

  private View viewDelete;

  public ScheduleEditFragment_ViewBinding(final ScheduleEditFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'deleteBtn' and method 'onDeleteClick'");
    target.deleteBtn = view;
    // Kept here so unbind can still detach the listener after the fragment's deleteBtn field has
    // been set to null.
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteBtn = null;

    viewDelete.setOnClickListener(null);
    viewDelete = null;

    super.unbind();
  }
}
