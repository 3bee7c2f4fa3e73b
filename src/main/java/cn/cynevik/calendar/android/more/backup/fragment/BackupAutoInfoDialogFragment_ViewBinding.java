/*
 * Connects BackupAutoInfoDialogFragment's view fields and close handler to the views under a given
 * root, and releases them again in unbind. The constructor fails if the bg, circle_bg or close id
 * is missing. unbind may run only once.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class BackupAutoInfoDialogFragment_ViewBinding implements Unbinder {
  private BackupAutoInfoDialogFragment target;

  private View closeView;

  public BackupAutoInfoDialogFragment_ViewBinding(final BackupAutoInfoDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the error message names the field that
    // needed it.
    target.bgView = Utils.findRequiredView(source, R.id.bg, "field 'bgView'");
    target.circleBg = Utils.findRequiredViewAsType(source, R.id.circle_bg, "field 'circleBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    // The close view is kept so that unbind can detach its listener.
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    BackupAutoInfoDialogFragment target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgView = null;
    target.circleBg = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
