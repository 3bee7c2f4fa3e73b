/*
 * Verification-code screen that checks a code against the token carried in a VerifyModel. The
 * model comes from the "model" argument in onCreate. The presenter is created in
 * onActivityCreated, after onViewCreated has attached a watcher that submits the code once the
 * field holds six characters. Results reach onVerifyResult, which only shows a toast. Resending
 * uses the same token and is throttled.
 */
package cn.cynevik.assistant.android.more.user.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.ResendCodeView;
import cn.cynevik.calendar.android.account.contract.AboutContract.VerifyCodeView;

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

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.assistant.android.more.user.model.VerifyModel;

import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

public class BindVerifyCodeFragment extends BaseFragment implements VerifyCodeView, ResendCodeView {
    private AboutPresenter presenter;
    /**
     * Null when the fragment has no arguments; reSendCode then sends nothing.
     */
    private VerifyModel model;

    @BindView(R.id.input_code)
    EditText inputCode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_verify_code;
    }

    @Override
    public void onVerifyResult(ApiResult apiResult) {
        if (apiResult.isOk()) {
            ToastUtils.showToast(getActivity(), R.string.toast_success);
        } else {
            ToastUtils.showToast(getActivity(), apiResult.getErrmsg());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is a fixed string here, while the phone-binding screen uses a string resource.
        setTitle("输入验证码");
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
                // Submits whenever the length becomes exactly six. For example, deleting a seventh
                // character back to six sends the same code again.
                if (s.length() == 6) {
                    presenter.verifyBindCode(model.getToken(), s.toString());
                }
            }
        });
    }

    @OnClick(R.id.resend_code)
    public void reSendCode() {
        // A tap within ClickThrottle's 3000 window is ignored.
        if (ClickThrottle.isThrottled(3000)) {
            return;
        }
        if (model != null) {
            presenter.resendBindCode(model.getToken());
        }
    }

    @Override
    public void onError(Throwable e) {
        // The class defines a single onError, so it serves both VerifyCodeView and ResendCodeView
        // wherever those interfaces declare it.
        ToastUtils.showToast(getActivity(), e.getMessage());
    }

}
