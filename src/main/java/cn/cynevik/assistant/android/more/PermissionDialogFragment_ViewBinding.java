/*
 * ButterKnife binding that finds the close and tv_ok views in the dialog layout and wires them to
 * the target's close() and ok() through DebouncingOnClickListener, which drops rapid repeat
 * clicks. unbind removes the listeners and drops the target; a second unbind throws.
 */
package cn.cynevik.assistant.android.more;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class PermissionDialogFragment_ViewBinding implements Unbinder {
  private PermissionDialogFragment target;

  private View closeView;

  private View okView;

  @UiThread
  public PermissionDialogFragment_ViewBinding(PermissionDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing and names the method in the message.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'ok'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target field doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
