/*
 * Binds ScheduleSearchFragment's input, result text, list, toolbar background and cancel button
 * from its root view, and routes cancel clicks to onCancelClick. unbind clears these fields,
 * detaches the listener and then unbinds the base class. Like the other bindings, it can be
 * cleared only once.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ScheduleSearchFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ScheduleSearchFragment target;

  /**
   * Kept separately so unbind can still detach the listener after target.cancelBtn is nulled.
   */
  private View cancelClickView;

  public ScheduleSearchFragment_ViewBinding(final ScheduleSearchFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails with the quoted field description if the id is missing or the view has
    // another type.
    target.searchInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'searchInput'", EditText.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolBarBg = Utils.findRequiredView(source, R.id.toolbar_bg, "field 'toolBarBg'");
    // One lookup serves both the cancelBtn field and the click handler.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'cancelBtn' and method 'onCancelClick'");
    target.cancelBtn = Utils.castView(view, R.id.tv_cancel, "field 'cancelBtn'", TextView.class);
    cancelClickView = view;
    // The debouncing listener ignores a repeat tap that arrives while the first is still being
    // handled, so the activity is asked to finish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleSearchFragment target = this.target;
    // Clearing twice fails because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchInput = null;
    target.tvResult = null;
    target.recyclerView = null;
    target.toolBarBg = null;
    target.cancelBtn = null;

    // The listener is detached through the stored reference, since the target fields are already
    // null.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;

    super.unbind();
  }
}
