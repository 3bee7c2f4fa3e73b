package cn.cynevik.calendar.android.account.contract;

import cn.cynevik.calendar.android.api.ApiResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.response.View2;

/**
 * The views of AboutPresenter: the sign-up and find-password screens. A screen implements the
 * ones it shows; the presenter calls each view it finds.
 */
public interface AboutContract {
    /** Sign-up: a code was sent, the account was registered, or a request failed. */
    interface RegisterView extends View2 {
        void onCodeSent(ApiResult result);

        void onRegisterResult(ApiResult result);

        void onError(Throwable throwable);

        void onFailure(Throwable throwable);
    }

    /** The sign-up code check. */
    interface CodeCheckView extends View2 {
        void onVerifyCodeResult(ApiResult result);

        void onVerifyCodeError(Throwable error);
    }

    interface PhoneView extends View2 {
        void onPhoneCodeSent(ApiResult result);

        void onPhoneCodeError(Throwable error);
    }

    /** Find password: request failures. */
    interface FindPasswordView extends View2 {
        void onError(Throwable throwable);

        void onFailure(Throwable throwable);
    }

    /** Find password: the code was sent. */
    interface CodeSentView extends View2 {
        void onCodeSent(ApiResult result);
    }

    /** Find password: the code check. */
    interface VerifyCodeView extends View2 {
        void onVerifyResult(ApiResult result);
    }

    /** Find password: the new password was set. */
    interface SetPwdView extends View2 {
        void onSetPwdResult(ApiResult result);
    }

    /** Sign-in after a new password. */
    interface SetPwdResultView extends View2 {
        void onLoginResult(LoginInfo info);
    }

    /** Sign-in after sign-up. */
    interface LoginView extends View2 {
        void onLoginResult(LoginInfo info);

        void onLoginError(Throwable error);
    }
}
