/*
 * Binds the recycler_view RecyclerView into AppLanguageFragment. On unbind it clears that field,
 * throwing if the bindings were already cleared, and then releases the base binding.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class AppLanguageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppLanguageFragment target;

  @UiThread
  public AppLanguageFragment_ViewBinding(AppLanguageFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws when the layout has no recycler_view of type RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AppLanguageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
