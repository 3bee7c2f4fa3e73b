/*
 * Binds BackupFragment's three TextViews and routes clicks on btn_backup to onBackup through a
 * debouncing listener. unbind detaches the listener, clears the fields and then runs the base
 * unbind.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class BackupFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BackupFragment target;

  private View btnBackupView;

  public BackupFragment_ViewBinding(final BackupFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvLastBakTime = Utils.findRequiredViewAsType(source, R.id.tv_last_bak_time, "field 'tvLastBakTime'", TextView.class);
    target.tvBakPath = Utils.findRequiredViewAsType(source, R.id.tv_bak_path, "field 'tvBakPath'", TextView.class);
    // A single lookup serves both the btnBackup field and the click handler. castView throws if
    // the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.btn_backup, "field 'btnBackup' and method 'onBackup'");
    target.btnBackup = Utils.castView(view, R.id.btn_backup, "field 'btnBackup'", TextView.class);
    // The view is kept so that unbind can remove its click listener.
    btnBackupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackup();
      }
    });
  }

  @Override
  public void unbind() {
    BackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLastBakTime = null;
    target.tvBakPath = null;
    target.btnBackup = null;

    // The listener is removed before the reference is dropped, and then super.unbind clears the
    // base bindings.
    btnBackupView.setOnClickListener(null);
    btnBackupView = null;

    super.unbind();
  }
}
