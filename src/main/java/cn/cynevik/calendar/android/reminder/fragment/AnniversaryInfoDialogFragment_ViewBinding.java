/*
 * Connects the dialog's views to its fields and click handler: the constructor looks up the bg
 * view and the close view in the inflated source view. It stores the fragment and the close view
 * so unbind can later drop the references and the listener. Unbind may run only once.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class AnniversaryInfoDialogFragment_ViewBinding implements Unbinder {

  private AnniversaryInfoDialogFragment target;

  private View viewClose;

  public AnniversaryInfoDialogFragment_ViewBinding(AnniversaryInfoDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the layout lacks the id, and the text names the field
    // in that failure.
    target.bgView = Utils.findRequiredView(source, R.id.bg, "field 'bgView'");
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    // The debouncing listener suppresses rapid repeat taps, so close() is not called several times
    // in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    AnniversaryInfoDialogFragment target = this.target;
    // A second unbind is refused because target has already been set to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.bgView = null;

    // The listener is removed before the reference is dropped, so the close view no longer calls
    // back into the fragment.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }

}
