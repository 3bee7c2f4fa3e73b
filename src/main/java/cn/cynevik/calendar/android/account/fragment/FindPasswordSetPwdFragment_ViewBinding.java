/*
 * Attaches FindPasswordSetPwdFragment to its layout. Both password fields and the submit view are
 * looked up, the submit view is cast to TextView for its label, and its clicks run setPwdAndLogin
 * through a debouncing listener. unbind clears those fields and the listener, and throws if it is
 * called a second time.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.R;

import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindPasswordSetPwdFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FindPasswordSetPwdFragment target;

  private View viewSubmit;

  @UiThread
  public FindPasswordSetPwdFragment_ViewBinding(final FindPasswordSetPwdFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.inputPwd1 = Utils.findRequiredViewAsType(source, R.id.input_pwd1, "field 'inputPwd1'", EditText.class);
    target.inputPwd2 = Utils.findRequiredViewAsType(source, R.id.input_pwd2, "field 'inputPwd2'", EditText.class);
    // One lookup serves both the field and the click handler, so its failure description names
    // both.
    view = Utils.findRequiredView(source, R.id.submit, "field 'tvSubmit' and method 'setPwdAndLogin'");
    // castView throws with the given description if the view is not a TextView.
    target.tvSubmit = Utils.castView(view, R.id.submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPwdAndLogin();
      }
    });
  }

  @Override
  public void unbind() {
    FindPasswordSetPwdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.inputPwd1 = null;
    target.inputPwd2 = null;
    target.tvSubmit = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    super.unbind();
  }
}
