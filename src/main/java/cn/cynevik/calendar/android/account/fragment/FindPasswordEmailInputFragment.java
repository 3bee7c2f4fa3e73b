/*
 * Collects an email address or phone number for password recovery, checks its shape and asks the
 * presenter to send a verification code. Results come back through the view callbacks: a
 * successful send opens the code-entry screen with the typed account, while failures and errors
 * become toasts. The presenter and the event-bus subscription start in onActivityCreated and end
 * in onDestroyView. A FindPwdFinishEvent posted by a later step also closes this screen's
 * activity.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.CodeSentView;
import cn.cynevik.calendar.android.account.contract.AboutContract.FindPasswordView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import butterknife.OnClick;

import cn.cynevik.calendar.android.account.activity.FindPasswordVerifyCodeActivity;
import cn.cynevik.calendar.android.api.gson.GetCaptchaResult;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.account.event.FindPwdFinishEvent;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class FindPasswordEmailInputFragment extends BaseFragment implements FindPasswordView, CodeSentView {

    @BindView(R.id.input_email)
    EditText inputEmail;

    /**
     * Created in onActivityCreated, so the click handler depends on that having run; it is
     * cancelled when the view is destroyed.
     */
    private AboutPresenter presenter;

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showError(getActivity(), throwable.getMessage());
    }

    @Override
    public boolean onAuthExpired(ThemeStyles themeStyle, String errorMessage) {
        // Prompts the user to log in again and returns true to the caller.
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
        return R.layout.fragment_find_password_email_input;
    }

    @Override
    public void onCaptchaResult(GetCaptchaResult result) {
        if (result.isOk()) {
            // The captcha image is not shown; the reset code goes to the number with the captcha id
            String userName = inputEmail.getText().toString().trim();
            String imgUrl = result.getData().getCaptcha_url();
            String captchaId = result.getData().getCaptcha_id();
            // Sends the email code for the trimmed input together with the captcha id taken from
            // the response, and leaves the last argument empty.
            presenter.sendEmailCode(userName, captchaId, "");
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new AboutPresenter(this);
        inputEmail.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), inputEmail);
        // Registration lets the FindPwdFinishEvent handler below close this screen; it is paired
        // with unregister in onDestroyView.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        if (presenter != null) {
            // The null check covers the case where the view is torn down before onActivityCreated
            // has created the presenter.
            presenter.cancel();
        }
    }

    @OnClick
    public void sendCodeAndNext() {
        String usr = inputEmail.getText().toString().trim();
        if (TextUtils.isEmpty(usr)) {
            ToastUtils.showErrorRes(getActivity(), R.string.find_pwd_empty);
            return;
        }

        // Any input that contains '@' takes the email path, e.g. "a@b". Otherwise, exactly eleven
        // digits, e.g. "12345678901", takes the phone path, and anything else, such as "1234",
        // gets a format-error toast.
        if (usr.contains("@")) {
            presenter.sendEmailCode(usr, "", "");
        } else if (usr.matches("[0-9]{11}")) {
            presenter.sendPhoneCode();
        } else {
            ToastUtils.showError(getActivity(), "格式不正确");
        }
    }

    @Override
    public void onCodeSent(ApiResult result) {
        if (result.isOk()) {
            String email = inputEmail.getText().toString().trim();
            // Passes the same trimmed input that was submitted on to the code-entry screen.
            FindPasswordVerifyCodeActivity.start(getActivity(), email);
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindPwdFinishEvent(FindPwdFinishEvent event) {
        // The set-password step posts this event, so this earlier screen closes along with it.
        getActivity().finish();
    }
}
