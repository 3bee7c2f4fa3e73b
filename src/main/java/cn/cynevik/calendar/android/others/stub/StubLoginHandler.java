/*
 * Login handler with an empty start: choosing it means the login flow gets no result, success or
 * error, from this handler.
 */
package cn.cynevik.calendar.android.others.stub;

import android.app.Activity;

import cn.cynevik.calendar.android.account.callback.LoginCallback;
import cn.cynevik.calendar.android.others.ThirdPartyHandler;

public class StubLoginHandler extends ThirdPartyHandler {

    public StubLoginHandler(Activity activity, LoginCallback callback) {
        super(activity, callback);
    }

    @Override
    public void start() {

    }

}
