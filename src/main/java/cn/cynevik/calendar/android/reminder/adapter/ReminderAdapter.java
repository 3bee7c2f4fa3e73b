/*
 * Binds reminder cards showing a label and a day count. The count is coloured by its sign, and
 * theme colours override the text once applyTheme has run. It can also build a two-entry sample
 * list: a fixed entry one day ahead and a randomly picked historical date.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import androidx.core.content.ContextCompat;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ReminderAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<Reminder, com.chad.library.adapter.base.BaseViewHolder> {

    public ReminderAdapter() {
        super(R.layout.reminder_item_main_list, null);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Reminder item) {
        // Example: -12 shows "12" in the past colour and 5 shows "5" in the future colour; 0 also
        // takes the past colour.
        int daysLeft = item.getDisplayDays();
        helper.setText(R.id.content, item.getContentSuffix());
        helper.setText(R.id.day, String.valueOf(Math.abs(daysLeft)));
        helper.setTextColor(R.id.day, ContextCompat.getColor(helper.itemView.getContext(),
                daysLeft > 0 ? R.color.reminder_future_color : R.color.reminder_past_color));
        // Zero means no theme has been applied, so the layout's own colours stay; dayTipColor is
        // gated by the same check.
        if (contentColor != 0) {
            helper.setTextColor(R.id.content, contentColor);
            helper.setTextColor(R.id.day_tip, dayTipColor);
        }
    }

    /**
     * Both colours are set only by applyTheme.
     */
    private int contentColor;
    private int dayTipColor;

    /**
     * mainUiTheme is not read here; every bound row is refreshed with the new colours.
     */
    public void applyTheme(ThemeAttrs attrs, String mainUiTheme) {
        contentColor = attrs.getReminderListCardTextColor();
        dayTipColor = attrs.getReminderListCardDayUnitTextColor();
        cn.cynevik.assistant.android.main.Logger.d("ReminderListAdapter: " + Integer.toHexString(contentColor)
                + ", " + Integer.toHexString(dayTipColor));
        notifyDataSetChanged();
    }

    /**
     * The returned list is not set as the adapter's data.
     */
    public List<Reminder> buildSampleList() {
        List<Reminder> list = new ArrayList<>();
        Reminder reminder = new Reminder();
        reminder.setDayLabel("明天");
        reminder.setDaysLeft(1);
        list.add(reminder);
        list.add(createRandomSample());
        return list;
    }

    public boolean isDataEmpty() {
        // mData is the base adapter's backing list, which may be null because the constructor
        // passes null.
        return mData == null || mData.isEmpty();
    }

    // Picks one of four fixed historical dates as a sample entry
    private Reminder createRandomSample() {
        Calendar calendar = Calendar.getInstance();
        // The current time is captured before clear(), so each sample counts days from now.
        long nowMs = calendar.getTimeInMillis();
        // clear() resets every field, so set() yields midnight of the chosen day in the default
        // time zone; the month argument is zero-based.
        calendar.clear();
        switch (new Random().nextInt(4)) {
            case 0: {
                calendar.set(1930, 6, 13);
                Reminder reminder = new Reminder();
                reminder.setDayLabel("首届世界杯开幕");
                reminder.setDate(calendar.getTime());
                // The days are counted from the sample's time to now through
                // DateUtils.daysBetween.
                reminder.setDaysLeft(DateUtils.daysBetween(reminder.getTimeMs(), nowMs));
                return reminder;
            }
            case 1: {
                calendar.set(1896, 3, 6);
                Reminder reminder = new Reminder();
                reminder.setDayLabel("首届奥运会举办");
                reminder.setDate(calendar.getTime());
                reminder.setDaysLeft(DateUtils.daysBetween(reminder.getTimeMs(), nowMs));
                return reminder;
            }
            case 2: {
                calendar.set(1954, 6, 29);
                Reminder reminder = new Reminder();
                reminder.setDayLabel("《The Lord of the Rings》出版");
                reminder.setDate(calendar.getTime());
                reminder.setDaysLeft(DateUtils.daysBetween(reminder.getTimeMs(), nowMs));
                return reminder;
            }
            default: {
                calendar.set(1997, 7, 4);
                Reminder reminder = new Reminder();
                reminder.setDayLabel("《One Piece》连载");
                reminder.setDate(calendar.getTime());
                reminder.setDaysLeft(DateUtils.daysBetween(reminder.getTimeMs(), nowMs));
                return reminder;
            }
        }
    }
}
