/*
 * Final password-recovery step: reads the new password twice, checks that both are filled and
 * equal, and asks the presenter to reset it using the account and code carried in the FindPwdModel
 * argument. On success it either logs in with the new password or, in reset mode, just closes the
 * flow. Each successful ending posts FindPwdFinishEvent, so the earlier recovery screens finish
 * along with this one. A successful login also posts LoginEvent first.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutContract.SetPwdResultView;
import cn.cynevik.calendar.android.account.contract.AboutContract.SetPwdView;
import cn.cynevik.calendar.android.account.contract.AboutPresenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import butterknife.OnClick;

import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.account.event.FindPwdFinishEvent;
import cn.cynevik.calendar.android.account.event.LoginEvent;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class FindPasswordSetPwdFragment extends BaseFragment implements SetPwdView, SetPwdResultView {

    @BindView(R.id.input_pwd1)
    EditText inputPwd1;
    @BindView(R.id.input_pwd2)
    EditText inputPwd2;
    @BindView(R.id.submit)
    TextView tvSubmit;

    private AboutPresenter presenter;
    /**
     * Read from the "model" argument in onCreate; it stays null without arguments, and then
     * submitting sends nothing.
     */
    private FindPwdModel model;

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showError(getActivity(), throwable.getMessage());
    }

    @Override
    public boolean onAuthExpired(ThemeStyles themeStyle, String errorMessage) {
        ActivityUtils.showLoginDialog(getActivity(), true);
        return true;
    }

    @Override
    public void onFailure(Throwable throwable) {
        ToastUtils.showError(getActivity(), throwable.getMessage());
    }

    @Override
    protected View getTitleBarView() {
        return titleBarBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_password_set_pwd;
    }

    @Override
    public void onSetPwdResult(ApiResult result) {
        if (result.isOk()) {
            ToastUtils.showSuccess(getActivity(), "设置成功");
            // Outside reset mode the new password is used to log in straight away, which is why
            // setPwdAndLogin stored it in the model first.
            if (!TimeUtils.isResetMode()) {
                presenter.loginByPassword(model.getAccount(), model.getPassword());
            } else {
                // Posted before finishing, so subscribed earlier screens close in the same pass.
                EventBusUtils.post(new FindPwdFinishEvent());
                getActivity().finish();
            }
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new AboutPresenter(this);
        // The button label matches the ending that onSetPwdResult will take.
        tvSubmit.setText(TimeUtils.isResetMode() ? R.string.find_pwd_reset : R.string.find_pwd_btn_login);
        KeyboardUtils.showKeyboard(getActivity(), inputPwd1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // onCreate runs before the views and the presenter exist, so the model is ready for
            // every later callback.
            model = bundle.getParcelable("model");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @OnClick
    public void setPwdAndLogin() {
        // Passwords are taken exactly as typed, without trimming, so spaces count when the two
        // entries are compared.
        String pwd1 = inputPwd1.getText().toString();
        String pwd2 = inputPwd2.getText().toString();
        if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            ToastUtils.showErrorRes(getActivity(), R.string.toast_password_empty);
            return;
        }

        if (!pwd1.equals(pwd2)) {
            ToastUtils.showErrorRes(getActivity(), R.string.toast_password_not_same);
            return;
        }

        if (model != null) {
            // Stored before the request so that a later login in onSetPwdResult can use it.
            model.setPassword(pwd1);
            presenter.resetPassword(model.getAccount(), model.getCode(), pwd1);
        }
    }

    @Override
    public void onLoginResult(LoginInfo info) {
        if (info.isOk()) {
            // LoginEvent goes out first with the login info, and then the finish event closes the
            // rest of the flow.
            EventBusUtils.post(new LoginEvent(info));
            EventBusUtils.post(new FindPwdFinishEvent());
            getActivity().finish();
        } else {
            ToastUtils.showError(getActivity(), info.getErrmsg());
        }
    }
}
