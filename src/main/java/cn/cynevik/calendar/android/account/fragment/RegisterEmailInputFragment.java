/*
 * First step of email registration: takes an address, makes the user accept the service agreement
 * and privacy policy, and asks the presenter to register it. The agreement line is clickable text
 * with two links, and tapping either the checkbox or that text toggles the agreed flag that gates
 * submission. A successful code send opens the email code-entry screen, and a RegisterFinishEvent
 * closes the host activity. Views looked up by hand are set in onViewCreated, while the presenter
 * and the event-bus subscription start in onActivityCreated and end in onDestroyView.
 */
package cn.cynevik.calendar.android.account.fragment;

import cn.cynevik.calendar.android.account.contract.AboutPresenter;
import cn.cynevik.calendar.android.account.contract.AboutContract.RegisterView;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import butterknife.R;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.activity.RegisterActivity;
import cn.cynevik.calendar.android.account.activity.RegisterEmailVerifyCodeActivity;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.widget.view.ClearView;

import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.api.ApiResult;

import cn.cynevik.assistant.android.privacy.LinkSpan;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import cn.cynevik.calendar.android.account.event.RegisterFinishEvent;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class RegisterEmailInputFragment extends BaseFragment implements RegisterView {

    @BindView(R.id.inputEmail)
    EditText inputEmail;

    private ImageView checkBox;
    private TextView agreementText;
    private ViewGroup shakeContainer;
    /**
     * Starts false, so every submit shows the agreement tip until the box is ticked.
     */
    private boolean agreed;
    private ClearView clearView;

    private AboutPresenter presenter;

    @Override
    public void onError(Throwable throwable) {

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
        return R.layout.fragment_register_email_input;
    }

    @Override
    public void onRegisterResult(ApiResult result) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new AboutPresenter(this);
        KeyboardUtils.showKeyboard(getActivity(), inputEmail);
        EventBusUtils.register(this);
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
        checkBox = (ImageView) findViewByIdNoNull(R.id.checkbox);
        agreementText = (TextView) findViewByIdNoNull(R.id.rule_text);
        // The shake shown on an unticked submit is applied to the whole title bar.
        shakeContainer = (ViewGroup) findViewByIdNoNull(R.id.title_bar);
        clearView = (ClearView) findViewByIdNoNull(R.id.clear_view);

        // The spans index into this 20-character text with end-exclusive offsets: 7 to 13 covers
        // the first bracketed title, characters 7 through 12, and 14 to 20 covers the second,
        // characters 14 through 19. Changing the wording means moving these offsets.
        CharSequence agreement = new SpannableStringBuilder("我已阅读并同意《服务协议》及《隐私政策》");
        // Link the two bracketed document titles
        ((SpannableStringBuilder) agreement).setSpan(new LinkSpan("https://app.example/terms/agreement.html"),
                7, 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((SpannableStringBuilder) agreement).setSpan(new LinkSpan("https://www.app.example/terms/privacy.html"),
                14, 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(agreement);
        // Without LinkMovementMethod the spans would be drawn but would not respond to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setOnClickListener(this::onCheckBoxClick);
        // Tapping the agreement text outside a link toggles the box, the same as tapping the
        // checkbox.
        agreementText.setOnClickListener(this::onAgreementTextClick);
        clearView.bindTextView(inputEmail);
    }

    private void onCheckBoxClick(View view) {
        // The checkbox's selected state is the source of truth, and agreed is copied from it.
        checkBox.setSelected(!checkBox.isSelected());
        setAgreed(checkBox.isSelected());
    }

    private void onAgreementTextClick(View view) {
        checkBox.setSelected(!checkBox.isSelected());
        setAgreed(checkBox.isSelected());
    }

    @OnClick
    @Optional
    public void switchRegister() {
        // Does nothing unless the host is RegisterActivity; @Optional lets the binding skip this
        // handler when its view is absent.
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).showPhoneInput();
        }
    }

    @OnClick
    public void sendCodeAndNext() {
        String usr = inputEmail.getText().toString().trim();
        if (TextUtils.isEmpty(usr)) {
            ToastUtils.showErrorRes(getActivity(), R.string.toast_email_empty);
            return;
        }

        // Emptiness is checked before agreement, so an empty field shows only the empty-email
        // toast.
        if (!agreed) {
            showAgreementTip();
            return;
        }

        // Sends the trimmed address.
        presenter.registerEmail(usr);
    }

    private void showAgreementTip() {
        // Hides the keyboard, shows a toast asking the user to accept both documents, then shakes
        // the title bar.
        KeyboardUtils.hideKeyboard(inputEmail);
        Toast.makeText(getContext(), "请先勾选同意《服务协议》及《隐私政策》", Toast.LENGTH_SHORT).show();
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shakeContainer.startAnimation(animation);
    }

    private void setAgreed(boolean agreed) {
        this.agreed = agreed;
        // startApp runs each time the box becomes ticked, not only the first time.
        if (agreed)
            WMApplication.getInstance().startApp();
    }

    @Override
    public void onCodeSent(ApiResult result) {
        if (result.isOk()) {
            String email = inputEmail.getText().toString();
            // Opens the code-entry screen with the field's text as typed.
            RegisterEmailVerifyCodeActivity.start(getActivity(), email);
        } else {
            ToastUtils.showError(getActivity(), result.getErrmsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterFinishEvent(RegisterFinishEvent event) {
        // Finishes the host activity whenever a RegisterFinishEvent is posted on the bus while
        // this fragment is subscribed.
        getActivity().finish();
    }

}
