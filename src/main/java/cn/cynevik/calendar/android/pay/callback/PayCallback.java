/*
 * Callbacks a pay handler uses to report progress text, errors and the final server response back
 * to its host.
 */
package cn.cynevik.calendar.android.pay.callback;

import cn.cynevik.calendar.android.base.response.BaseResponse;

public interface PayCallback {
    void setStatusText(int status, String text);

    void setErrorText(int status, String text);

    void onPayResult(int status, BaseResponse response);
}
