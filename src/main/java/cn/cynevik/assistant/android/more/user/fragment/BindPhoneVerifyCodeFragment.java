/*
 * Verification-code screen for binding a phone number. onCreate reads a PhoneBindModel from the
 * "model" argument, onViewCreated watches the code field, and onActivityCreated creates the
 * AboutPresenter and opens the keyboard. When the field holds six characters, the code is sent
 * with the model's phone for binding. Results come back through the BindPhoneView and SendCodeView
 * callbacks. On success it opens BindPhoneSuccessActivity, posts a BindPhoneSuccessEvent and
 * finishes the host activity, and the presenter is released in onDestroyView.
 */
package cn.cynevik.assistant.android.more.user.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.BindPhoneView;
import cn.cynevik.calendar.android.account.contract.AboutContract.SendCodeView;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.util.ClickThrottle;

import cn.cynevik.assistant.android.more.user.activity.BindPhoneSuccessActivity;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.account.event.BindPhoneSuccessEvent;

import cn.cynevik.assistant.android.more.user.model.PhoneBindModel;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

public class BindPhoneVerifyCodeFragment extends BaseFragment implements BindPhoneView, SendCodeView {
    /**
     * Created in onActivityCreated, which runs after the text watcher is attached; the watcher
     * reads this field only when it fires.
     */
    private AboutPresenter presenter;
    /**
     * Null when the fragment has no arguments; reSendCode skips sending in that case.
     */
    private PhoneBindModel model;

    @BindView(R.id.input_code)
    EditText inputCode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_phone_verify_code;
    }

    @Override
    public void onBindResult(ApiResult apiResult) {
        if (apiResult.isOk()) {
            // The success screen is started and the event posted before finish() ends the host
            // activity.
            ActivityUtils.startActivity(getActivity(), BindPhoneSuccessActivity.class);
            EventBusUtils.post(new BindPhoneSuccessEvent(model.getPhone()));
            getActivity().finish();
        } else {
            ToastUtils.showToast(getActivity(), apiResult.getErrmsg());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.title_bind_phone_verify_code);
        presenter = new AboutPresenter(this);
        KeyboardUtils.showKeyboard(getActivity(), inputCode);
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
            presenter.onDestroy();
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text becomes exactly six characters long. That happens when
                // the sixth digit is typed, when a six-digit code is pasted, or when text is
                // deleted from seven characters back to six, so the same code can be submitted
                // more than once.
                if (s.length() == 6) {
                    presenter.bindPhone(model.getPhone(), s.toString());
                }
            }
        });
    }

    @Override
    public void onSendCodeResult(ApiResult apiResult) {
        if (apiResult.isOk()) {
            ToastUtils.showToast(getActivity(), R.string.toast_success);
        } else {
            ToastUtils.showToast(getActivity(), apiResult.getErrmsg());
        }
    }

    @OnClick(R.id.resend_code)
    public void reSendCode() {
        // Returns early when ClickThrottle reports a click within its 3000 window, so repeated
        // taps do not request several codes.
        if (ClickThrottle.isThrottled(3000)) {
            return;
        }
        if (model != null) {
            // Sends the phone, country code and token that arrived with the arguments; the outcome
            // is reported to onSendCodeResult or onSendCodeError.
            presenter.sendPhoneCode(model.getPhone(), model.getCountryCode(), model.getToken(), 1);
        }

    }

    @Override
    public void onBindError(Throwable e) {
        ToastUtils.showToast(getActivity(), e.getMessage());
    }

    @Override
    public void onSendCodeError(Throwable e) {
        ToastUtils.showToast(getActivity(), e.getMessage());
    }
}
