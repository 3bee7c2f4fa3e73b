/*
 * This is the code-entry step of phone registration, and the code is not checked here. Typing the
 * sixth character stores it in the FindPwdModel and opens RegisterEmailSetPwdActivity, where
 * registerByPhone submits phone, code and password together. reSendCode asks the presenter to send
 * another phone code, throttled, and onPhoneCodeSent reports the result. The fragment is
 * registered on the event bus from onActivityCreated to onDestroyView, so a RegisterFinishEvent
 * can finish this activity.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.PhoneView;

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

public class RegisterPhoneVerifyCodeFragment extends BaseFragment implements PhoneView {

    @BindView(R.id.inputCode)
    EditText inputCode;

    private AboutPresenter presenter;

    /**
     * Read from the "model" argument in onCreate and holds the phone; the typed code is added
     * before the model is handed to the password step.
     */
    private FindPwdModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register_phone_verify_code;
    }

    @Override
    protected View getTitleBarView() {
        return titleBarBack;
    }

    @Override
    public void onPhoneCodeError(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    /**
     * Closes this screen once the password step reports that registration and login finished.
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
    public void onPhoneCodeSent(ApiResult apiResult) {
        if (apiResult.isOk()) {
            ToastUtils.showInfoRes(getActivity(), R.string.code_sent);
        } else {
            ToastUtils.showError(getActivity(), apiResult.getErrmsg());
        }
    }

    @OnClick
    public void reSendCode() {
        // The window passed is 3 * 1000 = 3000; a click that ClickThrottle reports as fast sends
        // nothing.
        if (ClickThrottle.isFastClick(3 * 1000)) {
            return;
        }
        if (model != null) {
            // The empty string and 0 fill the remaining arguments, so the third argument carries
            // no captcha id, unlike the first send in the phone input step.
            presenter.sendPhoneCode(model.getPhone(), "", "", 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
                // At exactly six characters the screen moves on: "12345" waits, "123456" starts
                // the password step, and each later return to six characters starts it again.
                if (s.length() == 6) {
                    model.setCode(s.toString());
                    RegisterEmailSetPwdActivity.start(getActivity(), model);
                }
            }
        });
    }
}
