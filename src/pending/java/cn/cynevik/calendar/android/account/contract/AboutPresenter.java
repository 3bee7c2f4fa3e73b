package cn.cynevik.calendar.android.account.contract;

import cn.cynevik.calendar.android.api.UserRxApi;
import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.util.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * User operations of the sign-up and find-password screens: codes, code checks, registering,
 * resetting the password and signing in afterwards. The screen is the view; it may implement
 * several AboutContract views, and each request reports to the views it has.
 */
public class AboutPresenter extends BasePresenter {
    private static final String REGISTER = "register";
    private static final String RESET = "reset";

    private final UserRxApi api;
    private final View2 view;

    public AboutPresenter(View2 view) {
        super(view);
        this.view = view;
        api = ApiClient.getInstance().createAuthService(UserRxApi.class);
    }

    private <T> void request(Observable<T> call, Consumer<T> onResult, Consumer<Throwable> onError) {
        addDisposable(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, onError));
    }

    /** A transport error of the sign-up and find-password flows goes to onFailure. */
    private void fail(Throwable t) {
        t.printStackTrace();
        if (view instanceof AboutContract.RegisterView) ((AboutContract.RegisterView) view).onFailure(t);
        else if (view instanceof AboutContract.FindPasswordView) ((AboutContract.FindPasswordView) view).onFailure(t);
    }

    /** Sends the sign-up code to a new email address. */
    public void registerEmail(String email) {
        sendEmailCode(email);
    }

    /** Sends (again) the sign-up code to a new email address. */
    public void sendEmailCode(String email) {
        request(api.sendCode(email, REGISTER), result -> {
            if (view instanceof AboutContract.RegisterView) ((AboutContract.RegisterView) view).onCodeSent(result);
        }, this::fail);
    }

    /** Sends the find-password code to an existing account; the captcha fields are not checked. */
    public void sendEmailCode(String account, String captchaId, String captcha) {
        request(api.sendCode(account, RESET), result -> {
            if (view instanceof AboutContract.CodeSentView) ((AboutContract.CodeSentView) view).onCodeSent(result);
            else if (view instanceof AboutContract.RegisterView) ((AboutContract.RegisterView) view).onCodeSent(result);
        }, this::fail);
    }

    /** Sends the sign-up code to a phone number; the area code and captcha token are not checked. */
    public void sendPhoneCode(String phone, String areaCode, String token, int type) {
        request(api.sendCode(phone, REGISTER), result -> {
            if (view instanceof AboutContract.PhoneView) ((AboutContract.PhoneView) view).onPhoneCodeSent(result);
        }, t -> {
            if (view instanceof AboutContract.PhoneView) ((AboutContract.PhoneView) view).onPhoneCodeError(t);
        });
    }

    /** Checks the sign-up code. */
    public void checkEmailCode(String email, String code) {
        request(api.verifyCode(email, REGISTER, code), result -> {
            if (view instanceof AboutContract.CodeCheckView) ((AboutContract.CodeCheckView) view).onVerifyCodeResult(result);
        }, t -> {
            if (view instanceof AboutContract.CodeCheckView) ((AboutContract.CodeCheckView) view).onVerifyCodeError(t);
        });
    }

    /** Checks the find-password code. */
    public void verifyCode(String account, String code) {
        request(api.verifyCode(account, RESET, code), result -> {
            if (view instanceof AboutContract.VerifyCodeView) ((AboutContract.VerifyCodeView) view).onVerifyResult(result);
        }, this::fail);
    }

    public void registerByEmail(String email, String code, String password) {
        register(email, code, password);
    }

    public void registerByPhone(String phone, String code, String password) {
        register(phone, code, password);
    }

    private void register(String account, String code, String password) {
        request(api.register(account, code, password), result -> {
            if (view instanceof AboutContract.RegisterView) ((AboutContract.RegisterView) view).onRegisterResult(result);
        }, this::fail);
    }

    public void resetPassword(String account, String code, String password) {
        request(api.resetPassword(account, code, password), result -> {
            if (view instanceof AboutContract.SetPwdView) ((AboutContract.SetPwdView) view).onSetPwdResult(result);
        }, this::fail);
    }

    /** Signs in after sign-up; a good login is stored as AccountPresenter stores any login. */
    public void login(String account, String password) {
        request(api.login(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceName(), account, password), info -> {
            new AccountPresenter().handleLoginInfo(info);
            if (view instanceof AboutContract.LoginView) ((AboutContract.LoginView) view).onLoginResult(info);
        }, t -> {
            if (view instanceof AboutContract.LoginView) ((AboutContract.LoginView) view).onLoginError(t);
        });
    }

    /** Signs in after a new password. */
    public void loginByPassword(String account, String password) {
        request(api.login(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceName(), account, password), info -> {
            new AccountPresenter().handleLoginInfo(info);
            if (view instanceof AboutContract.SetPwdResultView) ((AboutContract.SetPwdResultView) view).onLoginResult(info);
        }, this::fail);
    }

    /** The screens' names for ending their requests. */
    public void detach() {
        dispose();
    }

    public void cancel() {
        dispose();
    }
}
