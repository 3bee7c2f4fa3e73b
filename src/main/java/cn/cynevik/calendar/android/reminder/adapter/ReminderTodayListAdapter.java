/*
 * Binds today's Reminder items. Each row shows a suffix, a date label, and either an expiry tip or
 * an hour:minute:second countdown. Every row but the last gets a separator. Helpers report an
 * empty list and rebind only when data exists.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.reminder.model.Reminder;

public class ReminderTodayListAdapter extends BaseQuickAdapter<Reminder, BaseViewHolder> {

    public ReminderTodayListAdapter() {
        super(R.layout.item_home_reminder_today, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Reminder item) {
        helper.setText(R.id.content, item.getContentSuffix());
        helper.setText(R.id.date, item.formatDateLabel(false));
        // Expired reminders show the tip instead of the clock; the two views are never visible
        // together.
        if (item.isExpired()) {
            helper.setVisible(R.id.tip, true);
            helper.setVisible(R.id.clock, false);
        } else {
            helper.setVisible(R.id.tip, false);
            helper.setVisible(R.id.clock, true);
            // Unlike the home list, this needs three ':'-separated parts; a shorter countdown
            // string would throw ArrayIndexOutOfBoundsException.
            String[] hourAndMinute = item.formatCountdown(false, false).split(":");
            helper.setText(R.id.hour, hourAndMinute[0]);
            helper.setText(R.id.minute, hourAndMinute[1]);
            helper.setText(R.id.second, hourAndMinute[2]);
        }
        // Hides the separator on the last row; for example, with 4 items only row 3 has no line.
        helper.setVisible(R.id.line, helper.getLayoutPosition() >= getItemCount() - 1 ? false : true);
    }

    /**
     * True for both a null and an empty backing list.
     */
    public boolean isDataEmpty() {
        return this.mData == null || this.mData.isEmpty();
    }

    /**
     * Rebinds all rows only when there is data, so an empty list is left untouched.
     */
    public void notifyIfNotEmpty() {
        if (!isDataEmpty()) {
            notifyDataSetChanged();
        }
    }

}
