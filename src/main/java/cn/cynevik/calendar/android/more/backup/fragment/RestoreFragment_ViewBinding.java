/*
 * Binds RestoreFragment's path text and its two buttons. Each button is both a field and a click
 * source: btn_bak_choose calls onBakChoose and btn_bak_restore calls onBakRestore, each through a
 * debouncing listener. unbind clears the fields, detaches both listeners and then runs the base
 * unbind.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class RestoreFragment_ViewBinding extends BaseFragment_ViewBinding {
  private RestoreFragment target;

  private View btnBakChooseView;

  private View btnBakRestoreView;

  public RestoreFragment_ViewBinding(final RestoreFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvBakPath = Utils.findRequiredViewAsType(source, R.id.tv_bak_path, "field 'tvBakPath'", TextView.class);
    // One lookup serves both the btnBakChoose field and its handler. castView throws if the view
    // is not a TextView.
    view = Utils.findRequiredView(source, R.id.btn_bak_choose, "field 'btnBakChoose' and method 'onBakChoose'");
    target.btnBakChoose = Utils.castView(view, R.id.btn_bak_choose, "field 'btnBakChoose'", TextView.class);
    btnBakChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBakChoose();
      }
    });
    // The local view is reused for the second button, so each listener is wired before view is
    // reassigned.
    view = Utils.findRequiredView(source, R.id.btn_bak_restore, "field 'btnBakRestore' and method 'onBakRestore'");
    target.btnBakRestore = Utils.castView(view, R.id.btn_bak_restore, "field 'btnBakRestore'", TextView.class);
    // Kept so that unbind can remove this button's listener.
    btnBakRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBakRestore();
      }
    });
  }

  @Override
  public void unbind() {
    RestoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBakPath = null;
    target.btnBakChoose = null;
    target.btnBakRestore = null;

    // Both listeners are removed so that clicks no longer reach the released fragment, and then
    // the base class unbinds.
    btnBakChooseView.setOnClickListener(null);
    btnBakChooseView = null;

    btnBakRestoreView.setOnClickListener(null);
    btnBakRestoreView = null;

    super.unbind();
  }
}
