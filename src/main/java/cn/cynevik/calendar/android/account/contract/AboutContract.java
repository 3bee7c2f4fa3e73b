package cn.cynevik.calendar.android.account.contract;

import cn.cynevik.calendar.android.api.ApiResult;
import cn.cynevik.calendar.android.api.gson.GetCaptchaResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.api.gson.SocialBindStatusResult;
import cn.cynevik.calendar.android.api.gson.UserStatsInfo;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

/**
 * The views of AboutPresenter: the sign-up, find-password and user-info screens. A screen
 * implements the ones it shows; the presenter calls each view it finds.
 */
public interface AboutContract {
    /** Sign-up: a code was sent, the account was registered, or a request failed. */
    interface RegisterView extends View2 {
        void onCodeSent(ApiResult result);

        void onRegisterResult(ApiResult result);

        void onError(Throwable throwable);

        void onFailure(Throwable throwable);

        /** The screen's answer to an expired login; nothing calls it yet. */
        default boolean onAuthExpired(ThemeStyles themeStyle, String errorMessage) {
            return false;
        }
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

    /**
     * Find password, every step: request failures, an expired login, the captcha of the phone
     * route and a (re)sent code; the steps without captcha or code ignore those.
     */
    interface FindPasswordView extends CodeSentView {
        void onError(Throwable throwable);

        void onFailure(Throwable throwable);

        boolean onAuthExpired(ThemeStyles themeStyle, String errorMessage);

        default void onCaptchaResult(GetCaptchaResult result) {
        }

        @Override
        default void onCodeSent(ApiResult result) {
        }
    }

    /** A captcha image to answer before a phone code is sent. */
    interface CaptchaView extends View2 {
        void onCaptchaResult(GetCaptchaResult result);

        void onCaptchaError(Throwable error);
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
    interface SetPwdView extends FindPasswordView {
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

    /** Setting or changing the login password. */
    interface PasswordView extends View2 {
        void onResult(ApiResult result);

        void onError(Throwable throwable);
    }

    /** Changing the nickname; a failed request arrives as a result that is not ok. */
    interface NameEditView extends View2 {
        void onResult(ApiResult result);
    }

    interface DeleteAccountView extends View2 {
        void onResult(ApiResult result);

        void onError(Throwable throwable);
    }

    /** Binding a phone number with the code sent to it. */
    interface BindPhoneView extends View2 {
        void onBindResult(ApiResult result);

        void onBindError(Throwable error);
    }

    /** A code sent (again) for binding a phone number. */
    interface SendCodeView extends View2 {
        void onSendCodeResult(ApiResult result);

        void onSendCodeError(Throwable error);
    }

    /** A bind code sent again for a bind token (the check itself reports to VerifyCodeView). */
    interface ResendCodeView extends View2 {
        void onError(Throwable error);
    }

    /** The signed-in user's counters. */
    interface StatsListener extends View2 {
        void onStatsLoaded(UserStatsInfo info);
    }

    /** Which social accounts are bound to the signed-in user. */
    interface SocialBindView extends View2 {
        void onBindStatus(SocialBindStatusResult result);
    }

    /** The main screen: the answer of the app version check. */
    interface MainView extends View2 {
        void onVersionChecked(cn.cynevik.calendar.android.api.gson.AppVersionInfo info);

        void onError(Throwable throwable);
    }
}
