/*
 * Shows EventReminder rows in a popup list. Each row's text comes from ReminderListHelper, driven
 * by the multi-select flag and mode fixed at construction.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.notice.entity.EventReminder;

import cn.cynevik.calendar.android.notice.helper.ReminderListHelper;

public class ReminderMultiPopListAdapter extends BaseQuickAdapter<EventReminder, BaseViewHolder> {

    private final int mode;
    private final boolean isMultiSelect;

    /**
     * Only isMultiSelect and mode are stored; both are final, so the text rules cannot change
     * after creation.
     */
    public ReminderMultiPopListAdapter(int chooseMode, boolean isMultiSelect, int mode) {
        super(R.layout.item_remind_multi_pop);
        this.isMultiSelect = isMultiSelect;
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, EventReminder item) {
        // The same item can read differently depending on the isMultiSelect and mode given to the
        // helper.
        helper.setText(R.id.text, ReminderListHelper.getReminderText(isMultiSelect, mode, item));
    }

}
