/*
 * This is the code-entry step of email registration. Typing the sixth character stores the code in
 * the FindPwdModel and asks the presenter to check it against the email; onVerifyCodeResult then
 * opens RegisterEmailSetPwdActivity with the model. reSendCode requests a fresh email code,
 * throttled, and onCodeSent reports the outcome. The fragment is registered on the event bus from
 * onActivityCreated to onDestroyView, so it finishes its activity when RegisterFinishEvent is
 * posted.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.RegisterView;
import cn.cynevik.calendar.android.account.contract.AboutContract.CodeCheckView;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.RegisterEmailSetPwdActivity;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.util.ClickThrottle;

import cn.cynevik.calendar.android.api.ApiResult;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.account.event.RegisterFinishEvent;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class RegisterEmailVerifyCodeFragment extends BaseFragment implements RegisterView, CodeCheckView {

    @BindView(R.id.inputCode)
    EditText inputCode;

    private AboutPresenter presenter;

    /**
     * Carries the email from the earlier step and, once typed, the code; the same object is passed
     * to the password step.
     */
    private FindPwdModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register_verify_code;
    }

    @Override
    protected View getTitleBarView() {
        return titleBarBack;
    }

    @Override
    public void onError(Throwable error) {

    }

    /**
     * Runs on the main thread because it touches the activity; it fires when the password step
     * finishes registration and login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterFinishEvent(RegisterFinishEvent event) {
        getActivity().finish();
    }

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        ActivityUtils.applyStatusBarStyle(getActivity(), true);
        return true;
    }

    @Override
    public void onVerifyCodeError(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    @Override
    public void onVerifyCodeResult(ApiResult result) {
        if (result.isOk()) {
            RegisterEmailSetPwdActivity.start(getActivity(), model);
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onFailure(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    @Override
    public void onRegisterResult(ApiResult result) {

    }

    @Override
    public void onCodeSent(ApiResult apiResult) {
        if (apiResult.isOk()) {
            ToastUtils.showInfoRes(getActivity(), R.string.code_sent);
        } else {
            ToastUtils.showError(getActivity(), apiResult.getErrmsg());
        }
    }

    @OnClick
    public void reSendCode() {
        // 3 * 1000 = 3000 is the throttle window handed to ClickThrottle; when it reports a fast
        // click, the resend is dropped.
        if (ClickThrottle.isFastClick(3 * 1000)) {
            return;
        }
        if (model != null) {
            presenter.sendEmailCode(model.getEmail());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text watcher added in onViewCreated uses presenter, which is set here, after that
        // watcher was attached.
        presenter = new AboutPresenter(this);
        KeyboardUtils.showKeyboard(getActivity(), inputCode);
        EventBusUtils.register(this);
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
        EventBusUtils.unregister(this);
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters triggers a check: pasting "123456" checks once, while a
                // seventh character or deleting back to five does not, and returning to six checks
                // again.
                if (s.length() == 6) {
                    model.setCode(s.toString());
                    presenter.checkEmailCode(model.getEmail(), s.toString());
                }
            }
        });
    }
}
