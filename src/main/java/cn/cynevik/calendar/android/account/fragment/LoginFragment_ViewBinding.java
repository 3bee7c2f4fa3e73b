/*
 * Butter Knife binding for LoginFragment. It assigns the back view used as the title bar. It also
 * routes the WeChat, Alipay and account-login buttons to onWxLogin, onAlipayLogin and
 * loginWithAccount through debouncing click listeners. unbind clears the field and the listeners,
 * then calls the base unbind.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class LoginFragment_ViewBinding extends BaseFragment_ViewBinding {
    private LoginFragment target;

    private View wxLoginView;
    private View alipayLoginView;
    private View accountLoginView;

    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        super(target, source);

        this.target = target;

        target.ivBack = Utils.findRequiredView(source, R.id.iv_left, "field 'ivBack'");

        // The login buttons are bound only to methods, so the fragment has no field for them and
        // this binding alone keeps them for unbind. A missing id throws at bind time, so both
        // layouts chosen in getLayoutId need all three buttons.
        View view = Utils.findRequiredView(source, R.id.btn_wx_login, "method 'onWxLogin'");
        wxLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWxLogin();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_alipay_login, "method 'onAlipayLogin'");
        alipayLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlipayLogin();
            }
        });

        view = Utils.findRequiredView(source, R.id.login_account, "method 'loginWithAccount'");
        accountLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginWithAccount();
            }
        });
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // Calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;

        // Removing the listeners drops their reference to the fragment.
        wxLoginView.setOnClickListener(null);
        wxLoginView = null;
        alipayLoginView.setOnClickListener(null);
        alipayLoginView = null;
        accountLoginView.setOnClickListener(null);
        accountLoginView = null;

        super.unbind();
    }
}
