/*
 * Binds ReminderCategory rows. Each row shows the category name and a check mark when the row's
 * type equals selectedType. Every row but the last shows a separator line. setSelectedType changes
 * the checked row and rebinds the whole list.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.reminder.model.ReminderCategory;

public class ReminderCateListAdapter extends BaseQuickAdapter<ReminderCategory, BaseViewHolder> {

    /**
     * Starts at 1, so the category with type 1 shows as checked until setSelectedType is called.
     */
    private int selectedType = 1;

    public ReminderCateListAdapter() {
        super(R.layout.item_reminder_cate_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReminderCategory item) {
        helper.setText(R.id.text, item.getName());
        helper.setVisible(R.id.img_check, selectedType == item.getType());
        helper.setVisible(R.id.line, helper.getLayoutPosition() != getItemCount() - 1);
    }

    public void setSelectedType(int type) {
        this.selectedType = type;
        notifyDataSetChanged();
    }
}
