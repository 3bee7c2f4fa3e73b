package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import schedule.RepeatItem;

public class ScheduleRepeatListAdapter extends BaseQuickAdapter<RepeatItem, BaseViewHolder> {

    private int selectedType = 0;

    public ScheduleRepeatListAdapter() {
        super(R.layout.item_schedule_select);
    }

    @Override
    protected void convert(BaseViewHolder holder, RepeatItem item) {
        holder.k(R.id.text, item.getTitle());
        holder.i(R.id.iv_selected, selectedType == item.getType());
        // False only for the last row, where layout position equals item count minus one.
        holder.i(com.bytedance.sdk.openadsdk.R.id.line, holder.getLayoutPosition() != getItemCount() - 1);
    }

}
