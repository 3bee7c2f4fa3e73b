/*
 * Receives the outcome of a login; each method also gets the login type.
 */
package cn.cynevik.calendar.android.account.callback;

import cn.cynevik.calendar.android.api.gson.LoginInfo;

public interface LoginCallback {
    void onLoginSuccess(int loginType, LoginInfo info);

    void onLoginError(int loginType, String msg);

    void onRequestError(int loginType, String msg);
}
