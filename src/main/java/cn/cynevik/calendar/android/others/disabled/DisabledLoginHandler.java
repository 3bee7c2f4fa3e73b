/*
 * Login handler whose start does nothing, so it never invokes a callback method; everything else
 * comes from the base class.
 */
package cn.cynevik.calendar.android.others.disabled;

import android.app.Activity;

import cn.cynevik.calendar.android.account.callback.LoginCallback;
import cn.cynevik.calendar.android.others.ThirdPartyHandler;

public class DisabledLoginHandler extends ThirdPartyHandler {

    public DisabledLoginHandler(Activity activity, LoginCallback callback) {
        super(activity, callback);
    }

    @Override
    public void start() {
    }
}
