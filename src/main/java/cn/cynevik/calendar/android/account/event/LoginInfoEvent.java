/*
 * Event-bus message that carries a LoginInfo. The static post method builds the event and sends it
 * through EventBusUtils in one call.
 */
package cn.cynevik.calendar.android.account.event;

import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.util.EventBusUtils;

public class LoginInfoEvent {
    LoginInfo info;

    public LoginInfoEvent(LoginInfo info) {
        this.info = info;
    }

    public static void post(LoginInfo info) {
        EventBusUtils.post(new LoginInfoEvent(info));
    }
}
