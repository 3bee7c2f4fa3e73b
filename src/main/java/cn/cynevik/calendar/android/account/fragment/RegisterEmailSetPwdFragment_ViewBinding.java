/*
 * Connects a RegisterEmailSetPwdFragment to its view. Both password fields are filled from the
 * layout, and registerView clicks are routed through a debounced listener to registerAndLogin.
 * unbind clears the fields and the listener, and throws if called a second time.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterEmailSetPwdFragment_ViewBinding extends BaseFragment_ViewBinding {
    private RegisterEmailSetPwdFragment target;

    private View registerView;

    @UiThread
    public RegisterEmailSetPwdFragment_ViewBinding(final RegisterEmailSetPwdFragment target, View source) {
        super(target, source);

        this.target = target;

        // Both password fields are required; a missing id or a non-EditText view fails here with
        // the quoted field name in the message.
        target.inputPwd1 = Utils.findRequiredViewAsType(source, R.id.inputPwd1, "field 'inputPwd1'", EditText.class);
        target.inputPwd2 = Utils.findRequiredViewAsType(source, R.id.inputPwd2, "field 'inputPwd2'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.registerView, "method 'registerAndLogin'");
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.registerAndLogin();
            }
        });
    }

    @Override
    public void unbind() {
        RegisterEmailSetPwdFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the view fields, so a repeated unbind is caught by the check above.
        this.target = null;
        target.inputPwd1 = null;
        target.inputPwd2 = null;
        registerView.setOnClickListener(null);
        registerView = null;
        super.unbind();
    }
}
