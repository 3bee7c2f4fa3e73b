package cn.cynevik.calendar.android.account.contract;

import cn.cynevik.calendar.android.api.ApiResult;
import cn.cynevik.calendar.android.api.UserRxApi;
import cn.cynevik.calendar.android.api.gson.UserStatsInfo;
import cn.cynevik.calendar.android.base.response.BasePresenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.util.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * User operations of the sign-up, find-password and user-info screens: codes, captchas, code
 * checks, registering, resetting, setting and changing the password, signing in afterwards,
 * binding a phone or an address, the nickname, deleting the account, stats and social binds. The
 * screen is the view; it may implement several AboutContract views, and each request reports to
 * the views it has.
 */
public class AboutPresenter extends BasePresenter {
    private static final String REGISTER = "register";
    private static final String RESET = "reset";
    private static final String BIND = "bind";

    private final UserRxApi api;
    private final View2 view;

    public AboutPresenter(View2 view) {
        super(view);
        this.view = view;
        api = ApiClient.getInstance().createGsonService(UserRxApi.class);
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

    /**
     * Sends a code to a phone number: type 1 for binding it to the signed-in account, otherwise
     * for sign-up. The area code and captcha token are not checked.
     */
    public void sendPhoneCode(String phone, String areaCode, String token, int type) {
        request(api.sendCode(phone, type == 1 ? BIND : REGISTER), result -> {
            if (view instanceof AboutContract.PhoneView) ((AboutContract.PhoneView) view).onPhoneCodeSent(result);
            else if (view instanceof AboutContract.SendCodeView) ((AboutContract.SendCodeView) view).onSendCodeResult(result);
        }, t -> {
            if (view instanceof AboutContract.PhoneView) ((AboutContract.PhoneView) view).onPhoneCodeError(t);
            else if (view instanceof AboutContract.SendCodeView) ((AboutContract.SendCodeView) view).onSendCodeError(t);
        });
    }

    /**
     * The find-password phone route: a phone code is sent only after a captcha, so this asks for
     * the captcha first; the view then sends the code with its id.
     */
    public void sendPhoneCode() {
        getCaptcha();
    }

    /** A captcha image to answer before a phone code is sent. */
    public void getCaptcha() {
        request(api.getCaptcha(), result -> {
            if (view instanceof AboutContract.CaptchaView) ((AboutContract.CaptchaView) view).onCaptchaResult(result);
            else if (view instanceof AboutContract.FindPasswordView) ((AboutContract.FindPasswordView) view).onCaptchaResult(result);
        }, t -> {
            if (view instanceof AboutContract.CaptchaView) ((AboutContract.CaptchaView) view).onCaptchaError(t);
            else fail(t);
        });
    }

    /** Binds the phone number to the signed-in account with the code sent to it. */
    public void bindPhone(String phone, String code) {
        request(api.bindPhone(phone, code), result -> {
            if (view instanceof AboutContract.BindPhoneView) ((AboutContract.BindPhoneView) view).onBindResult(result);
        }, t -> {
            if (view instanceof AboutContract.BindPhoneView) ((AboutContract.BindPhoneView) view).onBindError(t);
        });
    }

    /** Sends the code of the pending bind named by the token again. */
    public void resendBindCode(String token) {
        request(api.resendBindCode(token), result -> {
            if (!result.isOk() && view instanceof AboutContract.ResendCodeView) {
                ((AboutContract.ResendCodeView) view).onError(new Exception(result.getErrmsg()));
            }
        }, t -> {
            if (view instanceof AboutContract.ResendCodeView) ((AboutContract.ResendCodeView) view).onError(t);
        });
    }

    /** Checks the code of the pending bind named by the token (not find-password's verifyCode). */
    public void verifyBindCode(String token, String code) {
        request(api.verifyBindCode(token, code), result -> {
            if (view instanceof AboutContract.VerifyCodeView) ((AboutContract.VerifyCodeView) view).onVerifyResult(result);
        }, t -> {
            if (view instanceof AboutContract.ResendCodeView) ((AboutContract.ResendCodeView) view).onError(t);
        });
    }

    /** A first login password for the signed-in account. */
    public void setPassword(String password) {
        request(api.setPassword(password), this::passwordResult, this::passwordError);
    }

    /** A new password in place of the old one; the server ends the account's other sessions. */
    public void updatePassword(String oldPassword, String password) {
        request(api.updatePassword(oldPassword, password), this::passwordResult, this::passwordError);
    }

    private void passwordResult(ApiResult result) {
        if (view instanceof AboutContract.PasswordView) ((AboutContract.PasswordView) view).onResult(result);
    }

    private void passwordError(Throwable t) {
        if (view instanceof AboutContract.PasswordView) ((AboutContract.PasswordView) view).onError(t);
    }

    /** A new nickname; a name the server took is stored as AccountPresenter stores any new name. */
    public void updateNickname(String name) {
        request(api.renameUser(name), result -> {
            if (result.isOk()) new AccountPresenter().applyUserName(name);
            if (view instanceof AboutContract.NameEditView) ((AboutContract.NameEditView) view).onResult(result);
        }, t -> {
            ApiResult result = new ApiResult();
            result.setErrcode(-1);
            result.setErrmsg(t.getMessage());
            if (view instanceof AboutContract.NameEditView) ((AboutContract.NameEditView) view).onResult(result);
        });
    }

    /** Deletes the signed-in account; the screen then logs out locally with logout(false, ...). */
    public void deleteAccount(long time, String reason) {
        request(api.deleteAccount(time, reason), result -> {
            if (view instanceof AboutContract.DeleteAccountView) ((AboutContract.DeleteAccountView) view).onResult(result);
        }, t -> {
            if (view instanceof AboutContract.DeleteAccountView) ((AboutContract.DeleteAccountView) view).onError(t);
        });
    }

    /**
     * Clears the local login (the server session is not asked to end); with showDialog true a dialog
     * shows the message. See AccountPresenter.forceLogout.
     */
    public void logout(boolean showDialog, String message) {
        new AccountPresenter().forceLogout(showDialog, message);
    }

    /** The signed-in user's counters; signed out, every counter is 0 and nothing is requested. */
    public void loadStats() {
        if (!Account.isLoggedIn()) {
            if (view instanceof AboutContract.StatsListener) ((AboutContract.StatsListener) view).onStatsLoaded(new UserStatsInfo());
            return;
        }
        request(api.getUserStats(), result -> {
            if (result.isOk() && result.getData() != null && view instanceof AboutContract.StatsListener) {
                ((AboutContract.StatsListener) view).onStatsLoaded(result.getData());
            }
        }, Throwable::printStackTrace);
    }

    public void loadUserStats() {
        loadStats();
    }

    /** Which social accounts are bound to the signed-in user. */
    public void fetchSocialBindStatus() {
        request(api.getSocialBindStatus(), result -> {
            if (view instanceof AboutContract.SocialBindView) ((AboutContract.SocialBindView) view).onBindStatus(result);
        }, Throwable::printStackTrace);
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

    public void detachView() {
        dispose();
    }

    public void onDestroy() {
        dispose();
    }

    /** Asks the server about a newer app version; the answer goes to a MainView's onVersionChecked. */
    public void checkVersion(String versionName, int versionCode) {
        request(api.getAppVersion(versionName, versionCode), info -> {
            if (view instanceof AboutContract.MainView) ((AboutContract.MainView) view).onVersionChecked(info);
        }, t -> {
            if (view instanceof AboutContract.MainView) ((AboutContract.MainView) view).onError(t);
        });
    }

    /** Shows the message and opens the login screen over the view's screen. */
    public void showLoginDialog(boolean again, String message) {
        if (!(view instanceof android.content.Context)) return;
        cn.cynevik.calendar.android.util.ToastUtils.show((android.content.Context) view, message);
        cn.cynevik.calendar.android.util.ActivityUtils.showLoginDialog((android.content.Context) view, again);
    }
}
