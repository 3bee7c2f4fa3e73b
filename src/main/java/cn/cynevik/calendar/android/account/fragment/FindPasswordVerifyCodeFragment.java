/*
 * Middle step of password recovery: takes the emailed code, verifies it through the presenter as
 * soon as six characters are typed, and on success opens the set-password screen with the account
 * and code. A throttled resend button asks for a new code for the same account. The FindPwdModel
 * comes from the "model" argument in onCreate, before the view exists, and both the text watcher
 * and resend read it. Like the email screen, it closes its activity when FindPwdFinishEvent
 * arrives, with the subscription held from onActivityCreated to onDestroyView.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.FindPasswordView;
import cn.cynevik.calendar.android.account.contract.AboutContract.VerifyCodeView;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import butterknife.OnClick;

import cn.cynevik.calendar.android.account.activity.FindPasswordSetPwdActivity;
import cn.cynevik.calendar.android.base.BaseFragment;

import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

import cn.cynevik.calendar.android.util.ClickThrottle;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.account.event.FindPwdFinishEvent;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class FindPasswordVerifyCodeFragment extends BaseFragment implements FindPasswordView, VerifyCodeView {

    @BindView(R.id.input_code)
    EditText inputCode;

    private AboutPresenter presenter;
    /**
     * Also holds the code once it is typed, so the next screen receives exactly the code that was
     * verified.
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
        return R.layout.fragment_find_password_verify_code;
    }

    @Override
    public void onVerifyResult(ApiResult result) {
        if (result.isOk()) {
            // Reads the account and the code from the model, where the text watcher stored the
            // code.
            FindPasswordSetPwdActivity.start(getActivity(), model.getAccount(), model.getCode());
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onCodeSent(ApiResult result) {
        if (result.isOk()) {
            // A resend only confirms with a toast; the screen stays open.
            ToastUtils.showSuccessRes(getActivity(), R.string.toast_success);
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lifecycle runs onCreate, then onViewCreated, then this method, so by now the model
        // is set and the watcher is already attached.
        presenter = new AboutPresenter(this);
        inputCode.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), inputCode);
        EventBusUtils.register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            model = bundle.getParcelable("model");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Verify automatically once all six digits are entered
                if (editable.length() == 6) {
                    // Verification runs every time the length becomes exactly six; e.g. deleting
                    // one digit and typing another sends a fresh request, while longer input sends
                    // nothing.
                    model.setCode(editable.toString());
                    presenter.verifyCode(model.getAccount(), model.getCode());
                }
            }
        });
    }

    @OnClick
    public void reSendCode() {
        // Ignores the tap when ClickThrottle.isFastClick(3000) reports it as coming within its
        // 3000 ms window.
        if (ClickThrottle.isFastClick(3000)) return;
        if (model != null) {
            // Asks for a new code for the stored account, with both extra arguments empty.
            presenter.sendEmailCode(model.getAccount(), "", "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindPwdFinishEvent(FindPwdFinishEvent event) {
        // Closes this step when the set-password screen finishes the flow.
        getActivity().finish();
    }
}
