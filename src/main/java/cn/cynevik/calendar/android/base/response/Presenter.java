/*
 * One-method contract; BasePresenter implements dispose() by cancelling its collected
 * subscriptions.
 */
package cn.cynevik.calendar.android.base.response;

public interface Presenter {
    void dispose();
}
