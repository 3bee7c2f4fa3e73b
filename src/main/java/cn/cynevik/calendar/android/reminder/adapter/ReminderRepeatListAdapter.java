/*
 * Binds RepeatType rows with a check mark on the single row whose value equals selectedType and a
 * separator on every row but the last. setSelectedType moves the check and rebinds all rows.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.reminder.type.RepeatType;

public class ReminderRepeatListAdapter extends BaseQuickAdapter<RepeatType, BaseViewHolder> {

    /**
     * Defaults to 0, so the repeat option with value 0 is checked until another is set.
     */
    private int selectedType = 0;

    public ReminderRepeatListAdapter() {
        super(R.layout.item_reminder_type_repeat);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatType item) {
        helper.setText(R.id.text, item.getDescription());
        helper.setVisible(R.id.img_check, selectedType == item.getValue());
        helper.setVisible(R.id.line, helper.getLayoutPosition() != getItemCount() - 1);
    }

    public void setSelectedType(int type) {
        this.selectedType = type;
        notifyDataSetChanged();
    }

}
