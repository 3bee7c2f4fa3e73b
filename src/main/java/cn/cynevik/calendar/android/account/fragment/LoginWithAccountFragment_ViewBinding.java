/*
 * Butter Knife binding for LoginWithAccountFragment. It assigns the two input fields and routes
 * clicks on the login button to login through a debouncing listener. unbind nulls the fields,
 * detaches the listener and then calls the base unbind.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class LoginWithAccountFragment_ViewBinding extends BaseFragment_ViewBinding {
    private LoginWithAccountFragment target;

    private View loginButtonView;

    public LoginWithAccountFragment_ViewBinding(final LoginWithAccountFragment target, View source) {
        super(target, source);

        this.target = target;

        target.inputAccount = Utils.findRequiredViewAsType(source, R.id.input_account, "field 'inputAccount'", EditText.class);
        target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);

        // The button has no field in the fragment, so this binding keeps it to remove the listener
        // in unbind.
        View view = Utils.findRequiredView(source, R.id.login_btn, "method 'login'");
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
    }

    @Override
    public void unbind() {
        LoginWithAccountFragment target = this.target;
        // Throws if unbind runs twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputAccount = null;
        target.inputPassword = null;

        loginButtonView.setOnClickListener(null);
        loginButtonView = null;

        super.unbind();
    }
}
