package cn.cynevik.assistant.android.main;

import android.content.Context;

import cn.cynevik.calendar.android.account.contract.AccountPresenter;

/**
 * App-wide account start-up: init() puts the login stored on this device back in place (the API
 * token, the app's Account and the current user) through AccountPresenter.restoreLogin, so a user
 * who logged in before is still logged in after a restart.
 */
public class AppManager {

    private final Context context;

    public AppManager(Context context) {
        this.context = context;
    }

    public void init() {
        new AccountPresenter().restoreLogin();
    }

    /**
     * The current account's name, null when logged out.
     */
    public String getUserName() {
        return WMApplication.getInstance().getAppConfig().getUserName();
    }
}
