/*
 * Account-and-password login screen. login reads both inputs and, when neither is empty, hands
 * them to AccountPresenter.loginWithAccount. The presenter answers through onLoginSuccess or
 * onLoginError. On success the fragment posts LogoutEvent, which LoginFragment handles by closing
 * itself, and then closes this screen too.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.account.event.LogoutEvent;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

public class LoginWithAccountFragment extends BaseFragment implements LoginContract.LoginView {

    @BindView(R.id.input_account)
    EditText inputAccount;
    @BindView(R.id.input_password)
    EditText inputPassword;

    private AccountPresenter presenter;

    @Override
    protected View getTitleBarView() {
        // titleBarBack is inherited from BaseFragment, not bound in this class.
        return titleBarBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_account;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new AccountPresenter(this);
        // Opens the keyboard on the account field as soon as the screen is ready.
        KeyboardUtils.showSoftInput(getActivity(), inputAccount);
    }

    @OnClick(R.id.login_btn)
    public void login() {
        String account = inputAccount.getText().toString();
        String password = inputPassword.getText().toString();
        // An empty field silently aborts: no message is shown and no request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        presenter.loginWithAccount(account, password);
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        // The event is posted before finish so the LoginFragment screen underneath closes as well.
        if (loginInfo.isOk()) {
            EventBusUtils.post(new LogoutEvent());
            // The keyboard is hidden before finishing so it does not stay up over the next screen.
            KeyboardUtils.hideSoftInput(getContext(), inputPassword);
            getActivity().finish();
        } else {
            ToastUtils.showToastText(getActivity(), loginInfo.getErrmsg());
        }
    }

    @Override
    public void onLoginError(Throwable throwable) {
        // Shows the throwable's message as it is; a null message is passed to the toast unchanged.
        ToastUtils.showToastText(getActivity(), throwable.getMessage());
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String name) {
        ActivityUtils.setStatusBarLightMode(getActivity(), false);
        return true;
    }
}
