/*
 * Single-choice list of repeat types. The check icon shows only on the row whose value equals
 * selectedValue.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.type.RepeatType;

public class RepeatTypeAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<RepeatType, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Starts at 0, so the type with value 0 shows as checked until setSelectedValue changes it.
     */
    private int selectedValue = 0;

    public RepeatTypeAdapter() {
        super(R.layout.item_reminder_repeat);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, RepeatType item) {
        helper.setText(R.id.text, item.getDescription());
        helper.setVisible(R.id.iv_selected, selectedValue == item.getValue());
    }

    /**
     * Rebinds every row, so the previous check icon is hidden.
     */
    public void setSelectedValue(int value) {
        selectedValue = value;
        notifyDataSetChanged();
    }
}
