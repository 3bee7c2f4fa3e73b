/*
 * Binds BindPhoneVerifyCodeFragment's views on top of the base fragment binding. inputCode must be
 * an EditText, and taps on resend_code go to reSendCode(). unbind() clears these first and then
 * calls super.unbind() so the base bindings are released as well.
 */
package cn.cynevik.assistant.android.more.user.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class BindPhoneVerifyCodeFragment_ViewBinding extends BaseFragment_ViewBinding {
    private BindPhoneVerifyCodeFragment target;

    private View resendView;

    @UiThread
    public BindPhoneVerifyCodeFragment_ViewBinding(BindPhoneVerifyCodeFragment target, View source) {
        super(target, source);
        this.target = target;

        // Throws if input_code is missing from the layout or is not an EditText.
        target.inputCode = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'inputCode'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.resend_code, "method 'reSendCode'");
        resendView = view;
        // Debounced, so a rapid double tap reaches reSendCode once; the fragment adds its own 3000
        // throttle on top of this.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reSendCode();
            }
        });
    }

    @Override
    public void unbind() {
        BindPhoneVerifyCodeFragment target = this.target;
        // A second unbind() throws, because the first call sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.inputCode = null;

        resendView.setOnClickListener(null);
        resendView = null;

        super.unbind();
    }
}
