/*
 * Base for third-party login flows, holding the activity and LoginCallback that start uses;
 * release nulls both, so subclasses check callback before each call.
 */
package cn.cynevik.calendar.android.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cynevik.calendar.android.account.callback.LoginCallback;

/**
 * Description: 第三方登录接口
 */
public abstract class ThirdPartyHandler {

    protected Activity activity;
    protected LoginCallback callback;

    public ThirdPartyHandler(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public abstract void start();

    /**
     * Empty by default; none of the login handlers shown here override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        this.activity = null;
        this.callback = null;
    }
}
