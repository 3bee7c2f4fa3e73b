package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import model.RepeatOption;

public class ReminderRepeatListAdapter extends BaseQuickAdapter<RepeatOption, BaseViewHolder> {

    /**
     * Type 0 is checked until setSelectedType is called.
     */
    private int selectedType = 0;

    public ReminderRepeatListAdapter() {
        super(2131493473);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatOption item) {
        helper.setText(butterknife.R.id.text, item.getName());
        helper.i(R.id.img_check, selectedType == item.getType());
        // The separator is hidden only on the last row.
        helper.i(com.bytedance.sdk.openadsdk.R.id.line, helper.getLayoutPosition() != getItemCount() - 1);
    }

    public void setSelectedType(int type) {
        this.selectedType = type;
        notifyDataSetChanged();
    }

}
