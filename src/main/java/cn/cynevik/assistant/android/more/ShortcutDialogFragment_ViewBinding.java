/*
 * ButterKnife binding for the shortcut-name dialog. It fills the target's editText and tvName
 * fields and wires tv_ok and tv_cancel to ok() and close() through debouncing listeners. unbind
 * nulls those fields, removes the listeners and forbids a second unbind.
 */
package cn.cynevik.assistant.android.more;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ShortcutDialogFragment_ViewBinding implements Unbinder {
  private ShortcutDialogFragment target;

  private View okView;

  private View closeView;

  @UiThread
  public ShortcutDialogFragment_ViewBinding(ShortcutDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type.
    target.editText = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'editText'", EditText.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'ok'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the target reachable for clearing its fields after this.target is nulled.
    ShortcutDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the destroyed views be collected while the fragment lives on.
    target.editText = null;
    target.tvName = null;

    okView.setOnClickListener(null);
    okView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
