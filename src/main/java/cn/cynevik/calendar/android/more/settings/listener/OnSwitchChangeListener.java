/*
 * Callback reporting a switch's new on/off state together with its position.
 */
package cn.cynevik.calendar.android.more.settings.listener;

public interface OnSwitchChangeListener {
    /**
     * 开关变化事件回调
     */
    void onSwitchChanged(boolean enabled, int position);
}
