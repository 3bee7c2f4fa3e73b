package cn.cynevik.assistant.android.more;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import f.b_2;
import f.c_2;

public class ShortcutDialogFragment_ViewBinding implements Unbinder {
  private ShortcutDialogFragment target;

  private View okView;

  private View closeView;

  /**
   * Assigns editText and tvName on the fragment, then wires ok and close.
   */
  @UiThread
  public ShortcutDialogFragment_ViewBinding(ShortcutDialogFragment target, View source) {
    this.target = target;

    View view;
    target.editText = c_2.e(source, 2131297042, "field 'editText'", EditText.class);
    target.tvName = c_2.e(source, 2131298559, "field 'tvName'", TextView.class);
    view = c_2.d(source, 2131298592, "method 'ok'");
    okView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.ok();
      }
    });
    view = c_2.d(source, 2131298356, "method 'close'");
    closeView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void a() {
    ShortcutDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.tvName = null;

    okView.setOnClickListener(null);
    okView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
