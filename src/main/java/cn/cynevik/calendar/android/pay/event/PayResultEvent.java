/*
 * Carries a pay or exchange outcome over the event bus; only success has a getter, and code is
 * stored but never read here.
 */
package cn.cynevik.calendar.android.pay.event;

public class PayResultEvent {
    private int code;
    private boolean success;

    public PayResultEvent(int code, boolean success) {
        this.code = code;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
