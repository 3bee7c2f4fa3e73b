package cn.cynevik.calendar.android.account.event;

import cn.cynevik.calendar.android.api.gson.LoginInfo;

/**
 * Carries no data; subscribers act on the event type alone.
 */
public class LoginEvent {

    private LoginInfo loginInfo;

    public LoginEvent() {
    }

    /** After a sign-up or password reset, with the login that followed it. */
    public LoginEvent(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
