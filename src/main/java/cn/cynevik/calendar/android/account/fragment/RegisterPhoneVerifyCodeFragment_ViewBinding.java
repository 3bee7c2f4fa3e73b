/*
 * Connects a RegisterPhoneVerifyCodeFragment to its view. inputCode is filled from the layout, and
 * resendView clicks reach reSendCode through a debounced listener. unbind clears both and throws
 * if the binding was already cleared.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterPhoneVerifyCodeFragment_ViewBinding extends BaseFragment_ViewBinding {
    private RegisterPhoneVerifyCodeFragment target;

    private View resendView;

    @UiThread
    public RegisterPhoneVerifyCodeFragment_ViewBinding(final RegisterPhoneVerifyCodeFragment target,
            View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType reports a missing or wrongly typed view with the field name given
        // in the string.
        target.inputCode = Utils.findRequiredViewAsType(source, R.id.inputCode, "field 'inputCode'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.resendView, "method 'reSendCode'");
        resendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reSendCode();
            }
        });
    }

    @Override
    public void unbind() {
        RegisterPhoneVerifyCodeFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.inputCode = null;
        // The listener is removed before the reference is dropped, so the view no longer calls
        // into the released fragment.
        resendView.setOnClickListener(null);
        resendView = null;
        super.unbind();
    }
}
