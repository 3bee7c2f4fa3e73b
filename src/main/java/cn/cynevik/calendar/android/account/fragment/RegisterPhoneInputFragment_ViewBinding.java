/*
 * Connects a RegisterPhoneInputFragment to its view. inputPhone is filled from the view with id
 * inputEmail, and sendCodeView clicks go to sendCodeAndNext through a debounced listener.
 * switchView clicks go to switchRegister the same way, but only if that view exists. unbind
 * releases all of these, once.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterPhoneInputFragment_ViewBinding extends BaseFragment_ViewBinding {
    private RegisterPhoneInputFragment target;

    private View sendCodeView;
    private View switchView;

    @UiThread
    public RegisterPhoneInputFragment_ViewBinding(final RegisterPhoneInputFragment target, View source) {
        super(target, source);

        this.target = target;

        // The error message for a missing view names inputPhone, while the id looked up is
        // inputEmail.
        target.inputPhone = Utils.findRequiredViewAsType(source, R.id.inputEmail, "field 'inputPhone'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.sendCodeView, "method 'sendCodeAndNext'");
        sendCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendCodeAndNext();
            }
        });
        // switchView is optional, matching the @Optional on switchRegister; when it is absent no
        // listener is set and unbind skips it.
        view = source.findViewById(R.id.switchView);
        if (view != null) {
            switchView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.switchRegister();
                }
            });
        }
    }

    @Override
    public void unbind() {
        RegisterPhoneInputFragment target = this.target;
        // A second unbind finds target null and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.inputPhone = null;
        sendCodeView.setOnClickListener(null);
        sendCodeView = null;
        if (switchView != null) {
            switchView.setOnClickListener(null);
            switchView = null;
        }
        super.unbind();
    }
}
