/*
 * Single-choice list of repeat options. The row whose value equals selectedType, which starts at
 * 0, shows a check mark, and every row but the last shows a divider.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.schedule.display.RepeatType;

public class ScheduleRepeatListAdapter extends BaseQuickAdapter<RepeatType, BaseViewHolder> {

    private int selectedType = 0;

    public ScheduleRepeatListAdapter() {
        super(R.layout.item_schedule_select);
    }

    @Override
    protected void convert(BaseViewHolder holder, RepeatType item) {
        holder.setText(R.id.text, item.getDescription());
        holder.setVisible(R.id.iv_selected, selectedType == item.getValue());
        holder.setVisible(R.id.line, holder.getLayoutPosition() != getItemCount() - 1);
    }

}
