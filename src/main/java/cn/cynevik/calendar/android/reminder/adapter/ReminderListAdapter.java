/*
 * Binds Reminder items to home-list cards: suffix text, unsigned day count, a date label colored
 * by state, and an hour:minute countdown for upcoming items. The colors come from two places.
 * onAttachedToRecyclerView reads theme attributes, and applyTheme overwrites them from
 * ThemeStyles. Whichever runs last decides the colors. buildSampleList supplies preview data built
 * from fixed historical dates.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.reminder.model.Reminder;

import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import cn.cynevik.assistant.android.main.Logger;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

public class ReminderListAdapter extends BaseQuickAdapter<Reminder, BaseViewHolder> {

    /**
     * A titleColor of 0 means no theme styles are applied, and convert then keeps the layout's own
     * title and count colors.
     */
    private int titleColor, contentColor, defaultColor, doneColor, urgentColor;

    public ReminderListAdapter() {
        // Starts with no data; items are supplied later through the base adapter.
        super(R.layout.item_home_reminder_list, null);
    }

    /**
     * A positive daysLeft wins over repeatType. The done color applies only when daysLeft is 0 or
     * less and repeatType is 0.
     */
    private int pickItemColor(Reminder item) {
        // Example: daysLeft 3 gives urgent; daysLeft -2 with repeatType 0 gives done; daysLeft 0
        // with repeatType 2 gives default.
        if (item.getDaysLeft() > 0) {
            return urgentColor;
        }
        if (item.getRepeatType() == 0) {
            return doneColor;
        }
        return defaultColor;
    }

    @Override
    protected void convert(BaseViewHolder helper, Reminder item) {
        helper.setText(R.id.content, item.getContentSuffix());
        // The day count without its sign, as the other reminder cards show it ("3天").
        helper.setText(R.id.calc, Math.abs(item.getDisplayDays())
                + helper.itemView.getContext().getString(R.string.reminder_day_unit));
        // Only the date label takes the state color from pickItemColor.
        helper.setText(R.id.date, item.formatDateLabel(false));
        helper.setTextColor(R.id.date, pickItemColor(item));
        // contentColor is applied under the same check, so both colors change together once
        // applyTheme has set a non-zero title color.
        if (titleColor != 0) {
            helper.setTextColor(R.id.content, titleColor);
            helper.setTextColor(R.id.calc, contentColor);
        }
        // The countdown clock appears only for reminders that are not expired and have a
        // non-negative daysLeft; all others hide it.
        if (!item.isExpired() && item.getDaysLeft() >= 0) {
            helper.setVisible(R.id.clock, true);
            helper.setTextColor(R.id.hour, item.getClockColor());
            helper.setTextColor(R.id.minute, item.getClockColor());
            // Expects at least hour and minute separated by ':'; a string with fewer parts would
            // throw ArrayIndexOutOfBoundsException.
            String[] hourAndMinute = item.formatCountdown(false, false).split(":");
            helper.setText(R.id.hour, hourAndMinute[0]);
            helper.setText(R.id.minute, hourAndMinute[1]);
        } else {
            helper.setVisible(R.id.clock, false);
        }

    }


    /**
     * Overwrites all five colors, including the three read from the theme on attach, then rebinds
     * every row. Calling it before the adapter is attached lets onAttachedToRecyclerView replace
     * urgent, done and default again.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void applyTheme(ThemeStyles styles, String action) {
        titleColor = styles.getRemindTitleColor();
        contentColor = styles.getRemindContentColor();
        urgentColor = styles.getRemindUrgentColor();
        doneColor = styles.getRemindDoneColor();
        defaultColor = styles.getRemindDefaultColor();
        // Logs the two text colors in hex, such as ff333333, for checking which theme was applied.
        Logger.d("ReminderListAdapter: " + Integer.toHexString(titleColor) + ", " + Integer.toHexString(contentColor));
        notifyDataSetChanged();
    }

    /**
     * True for both a null and an empty backing list.
     */
    public boolean isDataEmpty() {
        return this.mData == null || this.mData.isEmpty();
    }

    /**
     * Returns a new two-item preview list: a "明天" item with daysLeft 1 (urgent color), then one
     * randomly chosen historical sample.
     */
    public List<Reminder> buildSampleList() {
        List<Reminder> remindEntityList = new ArrayList<>();
        Reminder firstRemind = new Reminder();
        firstRemind.setTitle("明天");
        firstRemind.setDaysLeft(1);
        remindEntityList.add(firstRemind);
        Reminder item = createSampleReminder();
        remindEntityList.add(item);
        return remindEntityList;
    }

    private Reminder createSampleReminder() {
        // The current time is captured before clear(), because clear() resets every field. The
        // date set afterward then resolves to midnight of that day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        long currentMillis = calendar.getTimeInMillis();
        calendar.clear();
        Reminder item;
        Random rand = new Random();
        // nextInt(4) gives 0 to 3; 3 falls to the default branch, so each call may return a
        // different sample.
        switch (rand.nextInt(4)) {
            case 0:
                calendar.set(Calendar.YEAR, 1930);
                calendar.set(Calendar.MONTH, Calendar.JULY);
                calendar.set(Calendar.DAY_OF_MONTH, 13);
                item = new Reminder();
                item.setTitle("首届世界杯开幕");
                item.setDate(calendar.getTime());
                // daysLeft comes from DateUtils.daysBetween over the event time and the moment
                // captured at the start of this method.
                item.setDaysLeft(DateUtils.daysBetween(item.getTimeMs(), currentMillis));
                break;
            case 1:
                calendar.set(Calendar.YEAR, 1896);
                calendar.set(Calendar.MONTH, Calendar.APRIL);
                calendar.set(Calendar.DAY_OF_MONTH, 6);
                item = new Reminder();
                item.setTitle("首届奥运会举办");
                item.setDate(calendar.getTime());
                item.setDaysLeft(DateUtils.daysBetween(item.getTimeMs(), currentMillis));
                break;
            case 2:
                calendar.set(Calendar.YEAR, 1954);
                calendar.set(Calendar.MONTH, Calendar.JULY);
                calendar.set(Calendar.DAY_OF_MONTH, 29);
                item = new Reminder();
                item.setTitle("《The Lord of the Rings》出版");
                item.setDate(calendar.getTime());
                item.setDaysLeft(DateUtils.daysBetween(item.getTimeMs(), currentMillis));
                break;
            default:
                calendar.set(Calendar.YEAR, 1997);
                calendar.set(Calendar.MONTH, Calendar.AUGUST);
                calendar.set(Calendar.DAY_OF_MONTH, 4);
                item = new Reminder();
                item.setTitle("《One Piece》连载");
                item.setDate(calendar.getTime());
                item.setDaysLeft(DateUtils.daysBetween(item.getTimeMs(), currentMillis));
                break;
        }
        return item;
    }

    /**
     * Skips the rebind when there is nothing to show, for example on a periodic refresh of an
     * empty list.
     */
    public void notifyIfNotEmpty() {
        if (!isDataEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the state colors from the attaching RecyclerView's theme, so they follow that
     * context's current theme unless applyTheme runs later.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Resources.Theme theme = recyclerView.getContext().getTheme();
        urgentColor = ActivityUtils.getAttrColor(theme, R.attr.reminderUrgentColor);
        doneColor = ActivityUtils.getAttrColor(theme, R.attr.reminderDoneColor);
        defaultColor = ActivityUtils.getAttrColor(theme, R.attr.reminderDefaultColor);
    }
}
