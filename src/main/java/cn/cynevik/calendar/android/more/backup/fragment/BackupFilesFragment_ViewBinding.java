/*
 * Binds BackupFilesFragment's recycler_view on top of the base binding. unbind clears that field
 * first and then lets the base class unbind.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class BackupFilesFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BackupFilesFragment target;

  public BackupFilesFragment_ViewBinding(BackupFilesFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BackupFilesFragment target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // The base unbind runs last, after this class's own field is cleared.
    super.unbind();
  }
}
