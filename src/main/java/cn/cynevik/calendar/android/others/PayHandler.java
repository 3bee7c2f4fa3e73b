/*
 * Base for payment flows: holds the activity and PayCallback that a subclass's start uses, and
 * release clears both, after which getContext throws NullPointerException because activity is
 * null.
 */
package cn.cynevik.calendar.android.others;

import android.app.Activity;
import android.content.Context;

import cn.cynevik.calendar.android.pay.callback.PayCallback;

public abstract class PayHandler {
    protected Activity activity;
    protected PayCallback callback;

    public PayHandler(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public abstract void start();

    public void release() {
        this.activity = null;
        this.callback = null;
    }
}
