/*
 * This is the first step of phone registration. sendCodeAndNext checks that a phone number is
 * entered and the agreement box is ticked, then asks the presenter for a captcha. onCaptchaResult
 * passes the captcha id into sendPhoneCode, and onPhoneCodeSent opens
 * RegisterPhoneVerifyCodeActivity with the trimmed number. The checkbox and the agreement sentence
 * both toggle the agreed flag, and an unticked box blocks sending with a toast and a shake. A
 * later RegisterFinishEvent closes this activity, and the switch control hands over to the email
 * form when the host is RegisterActivity.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.CaptchaView;
import cn.cynevik.calendar.android.account.contract.AboutContract.PhoneView;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.RegisterActivity;
import cn.cynevik.calendar.android.account.activity.RegisterPhoneVerifyCodeActivity;
import cn.cynevik.calendar.android.api.gson.GetCaptchaResult;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.widget.view.ClearView;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import cn.cynevik.calendar.android.api.ApiResult;

import cn.cynevik.assistant.android.privacy.LinkSpan;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.account.event.RegisterFinishEvent;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class RegisterPhoneInputFragment extends BaseFragment implements CaptchaView, PhoneView {

    /**
     * Bound to the layout view whose id is inputEmail; it holds the phone number.
     */
    @BindView(R.id.inputEmail)
    EditText inputPhone;

    private TextView agreementText;

    private ImageView checkBox;

    private ClearView clearView;

    private AboutPresenter presenter;

    /**
     * True only while the checkbox is selected; it is assigned only through setAgreed.
     */
    private boolean agreed;

    private ViewGroup shakeContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register_phone_input;
    }

    @Override
    protected View getTitleBarView() {
        return titleBarBack;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterFinishEvent(RegisterFinishEvent event) {
        getActivity().finish();
    }

    @Override
    public void onCaptchaError(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    @Override
    public void onPhoneCodeError(Throwable error) {
        ToastUtils.showError(getActivity(), error.getMessage());
    }

    @Override
    public void onCaptchaResult(GetCaptchaResult result) {
        if (result.isOk()) {
            String phone = inputPhone.getText().toString().trim();
            result.getData().getCaptcha_url();
            // The number is reread and trimmed from the field at this moment; the empty string and
            // 0 fill the other arguments, with the captcha id in the third position.
            presenter.sendPhoneCode(phone, "", result.getData().getCaptcha_id(), 0);
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Override
    public void onPhoneCodeSent(ApiResult apiResult) {
        if (apiResult.isOk()) {
            String phone = inputPhone.getText().toString().trim();
            // The verify screen receives the number as reread and trimmed from the field when this
            // result arrives.
            RegisterPhoneVerifyCodeActivity.start(getActivity(), phone);
        } else {
            ToastUtils.showError(getActivity(), apiResult.getErrmsg());
        }
    }

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        ActivityUtils.applyStatusBarStyle(getActivity(), true);
        return true;
    }

    @OnClick
    public void sendCodeAndNext() {
        String phone = inputPhone.getText().toString().trim();
        // The number is trimmed before the check, so a field of only spaces counts as empty.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showErrorRes(getActivity(), R.string.error_phone_empty);
            return;
        }
        if (!agreed) {
            showAgreementTip();
            return;
        }
        // This asks for a captcha; onCaptchaResult then asks for the code.
        presenter.getCaptcha();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new AboutPresenter(this);
        KeyboardUtils.showKeyboard(getActivity(), inputPhone);
        EventBusUtils.register(this);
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
        checkBox = (ImageView) findViewByIdNoNull(R.id.check_box);
        agreementText = (TextView) findViewByIdNoNull(R.id.agreement_text);
        shakeContainer = (ViewGroup) findViewByIdNoNull(R.id.shake_container);
        clearView = (ClearView) findViewByIdNoNull(R.id.qmui_clear_view);
        // Any "phone_number" argument prefills the field before the clear control is bound to it.
        fillPhoneNumber();
        SpannableStringBuilder spanText = new SpannableStringBuilder("我已阅读并同意《服务协议》及《隐私政策》");
        // Offsets index into the 20-character sentence: 7 to 13 spans the first bracketed title
        // including its brackets (characters 7 to 12), and 14 to 20 spans the second (characters
        // 14 to 19).
        spanText.setSpan(new LinkSpan("https://legal.example/terms/mcalendar/agreement.html"), 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(new LinkSpan("https://www.legal.example/terms/mcalendar/privacy.html"), 14, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementText.setText(spanText);
        // LinkMovementMethod is needed for the LinkSpan regions to receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setOnClickListener(v -> onCheckBoxClick(v));
        // Tapping the sentence toggles the box just as tapping the box itself does.
        agreementText.setOnClickListener(v -> onAgreementTextClick(v));
        clearView.bindTextView(inputPhone);
    }

    private void onCheckBoxClick(View view) {
        // The view's selected state is the source of truth; agreed is copied from it after each
        // toggle.
        checkBox.setSelected(!checkBox.isSelected());
        setAgreed(checkBox.isSelected());
    }

    private void onAgreementTextClick(View view) {
        checkBox.setSelected(!checkBox.isSelected());
        setAgreed(checkBox.isSelected());
    }

    private void showAgreementTip() {
        KeyboardUtils.hideKeyboard(inputPhone);
        Toast.makeText(getContext(), "请先勾选同意《服务协议》及《隐私政策》", Toast.LENGTH_SHORT).show();
        Animation shakeAnim = AnimationUtils
                .loadAnimation(getContext(), R.anim.shake_anim);
        shakeContainer.startAnimation(shakeAnim);
    }

    @OnClick
    @Optional
    public void switchRegister() {
        // Only a RegisterActivity host can switch forms; under any other host the click does
        // nothing.
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).showEmailInput();
        }
    }

    private void setAgreed(boolean selected) {
        agreed = selected;
        // Ticking the box starts the app through WMApplication; unticking only clears the flag.
        if (agreed) {
            WMApplication.getInstance().startApp();
        }
    }

    private void fillPhoneNumber() {
        Bundle bundle = getArguments();
        // With no arguments or no phone_number key, the field keeps whatever the layout defines.
        if (bundle == null) {
            return;
        }
        String phoneNumber = bundle.getString("phone_number");
        if (phoneNumber != null) {
            inputPhone.setText(phoneNumber);
        }
    }
}
