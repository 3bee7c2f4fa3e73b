/*
 * Ties FindPasswordVerifyCodeFragment to its layout. The code input is looked up as an EditText,
 * and clicks on the resend text go to reSendCode through a debouncing listener. unbind releases
 * the field and the listener, and a second call throws IllegalStateException.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.R;

import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindPasswordVerifyCodeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FindPasswordVerifyCodeFragment target;

  private View viewTvResend;

  @UiThread
  public FindPasswordVerifyCodeFragment_ViewBinding(final FindPasswordVerifyCodeFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.inputCode = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'inputCode'", EditText.class);
    // The resend view is kept here only so its listener can be removed later; the fragment has no
    // field for it.
    view = Utils.findRequiredView(source, R.id.tv_resend, "method 'reSendCode'");
    viewTvResend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reSendCode();
      }
    });
  }

  @Override
  public void unbind() {
    FindPasswordVerifyCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the null check above catches any repeated call.
    this.target = null;

    target.inputCode = null;

    viewTvResend.setOnClickListener(null);
    viewTvResend = null;

    super.unbind();
  }
}
