/*
 * Reminder main-tab fragment; it returns 0 as its layout resource id.
 */
package cn.cynevik.calendar.android.reminder;

import cn.cynevik.calendar.android.base.BaseMainFragment;

/**
 * 日程提醒
 */
public class ReminderFragment extends BaseMainFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

}
