package cn.cynevik.assistant.android.more;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import f.b_2;
import f.c_2;

public class PermissionDialogFragment_ViewBinding implements Unbinder {
  private PermissionDialogFragment target;

  private View closeView;

  private View okView;

  /**
   * Looks up the two click targets by id and forwards their clicks to close and ok.
   */
  @UiThread
  public PermissionDialogFragment_ViewBinding(PermissionDialogFragment target, View source) {
    this.target = target;

    View view;
    view = c_2.d(source, 2131296611, "method 'close'");
    closeView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.close();
      }
    });
    view = c_2.d(source, 2131298592, "method 'ok'");
    okView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void a() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
