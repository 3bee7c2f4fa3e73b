/*
 * Wires UpgradeSuccessDialogFragment to its dialog layout: the required time text view and the OK
 * button, whose debounced clicks call onOkClick. There is no base binding, so unbind clears only
 * these two and calls no super method.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class UpgradeSuccessDialogFragment_ViewBinding implements Unbinder {
  private UpgradeSuccessDialogFragment target;

  private View okButton;

  public UpgradeSuccessDialogFragment_ViewBinding(final UpgradeSuccessDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the time view is missing or is not a TextView.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'tvTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeSuccessDialogFragment target = this.target;
    // A repeated unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;

    okButton.setOnClickListener(null);
    okButton = null;
  }
}
