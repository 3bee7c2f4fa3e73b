/*
 * This is the final step of registration: the user types a password twice, and the fragment
 * registers the phone or email carried in the FindPwdModel argument, then logs in with the same
 * credentials. registerAndLogin validates the input and calls the presenter, and onRegisterResult
 * chains into presenter.login. onLoginResult then marks the app as logged in, posts LoginEvent and
 * RegisterFinishEvent, and finishes the activity. The model is read in onCreate, the presenter is
 * created in onActivityCreated, and the presenter is detached in onDestroyView.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.LoginView;
import cn.cynevik.calendar.android.account.contract.AboutContract.RegisterView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

import cn.cynevik.calendar.android.more.settings.AppSettings;

import cn.cynevik.calendar.android.account.event.LoginEvent;
import cn.cynevik.calendar.android.account.event.RegisterFinishEvent;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class RegisterEmailSetPwdFragment extends BaseFragment implements RegisterView, LoginView {

    @BindView(R.id.inputPwd1)
    EditText inputPwd1;

    @BindView(R.id.inputPwd2)
    EditText inputPwd2;

    /**
     * Created in onActivityCreated; its callbacks come back through the RegisterView and LoginView
     * methods below.
     */
    private AboutPresenter presenter;

    /**
     * Read from the "model" argument in onCreate; it is null when there are no arguments, and then
     * registerAndLogin sends nothing after validation.
     */
    private FindPwdModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register_set_pwd;
    }

    @Override
    protected View getTitleBarView() {
        return titleBarBack;
    }

    @Override
    public void onError(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    @Override
    public void onFailure(Throwable error) {

    }

    @Override
    public void onCodeSent(ApiResult result) {

    }

    @Override
    public void onRegisterResult(ApiResult result) {
        // On success the new account is logged into right away. A non-empty email is preferred,
        // otherwise the phone is used, together with the password that registerAndLogin saved into
        // the model.
        if (result.isOk()) {
            ToastUtils.showSuccess(getActivity(), "注册成功");
            if (!TextUtils.isEmpty(model.getEmail()))
                presenter.login(model.getEmail(), model.getPassword());
            else
                presenter.login(model.getPhone(), model.getPassword());
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        ActivityUtils.applyStatusBarStyle(getActivity(), true);
        return true;
    }

    @Override
    public void onLoginResult(LoginInfo loginInfo) {
        // The verify-code and phone-input fragments subscribe to RegisterFinishEvent and finish
        // their own activities, so the whole registration chain closes along with this one.
        if (loginInfo.isOk()) {
            new AppSettings(getContext()).setLoggedIn(true);
            EventBusUtils.post(new LoginEvent(loginInfo));
            EventBusUtils.post(new RegisterFinishEvent());
            getActivity().finish();
        } else {
            ToastUtils.showError(getActivity(), loginInfo.getErrmsg());
        }
    }

    @Override
    public void onLoginError(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    @OnClick
    public void registerAndLogin() {
        String password1 = inputPwd1.getText().toString();
        String password2 = inputPwd2.getText().toString();
        // Both fields must be non-empty and equal; for example "abc" and "abd" fail the second
        // check and nothing is sent.
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            ToastUtils.showErrorRes(getActivity(), R.string.error_password_empty);
            return;
        }
        if (!password1.equals(password2)) {
            ToastUtils.showErrorRes(getActivity(), R.string.pwd_not_consistent);
            return;
        }
        if (model != null) {
            model.setPassword(password1);
            // A non-empty phone selects the phone flow; otherwise the email is used with the code
            // stored by the verify step.
            if (!TextUtils.isEmpty(model.getPhone())) {
                presenter.registerByPhone(model.getPhone(), model.getCode(), password1);
            } else {
                presenter.registerByEmail(model.getEmail(), model.getCode(), password1);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new AboutPresenter(this);
        KeyboardUtils.showKeyboard(getActivity(), inputPwd1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            model = getArguments().getParcelable("model");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detach();
        }
    }
}
