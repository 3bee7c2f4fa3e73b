package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import schedule.ScheduleEvent;
import schedule.ScheduleListItem;

/**
 * Flat list mixing date headers (type 0) and schedule rows (type 1).
 */
public class ScheduleDetailOtherListAdapter extends BaseMultiItemQuickAdapter<ScheduleEvent, BaseViewHolder> {

    public ScheduleDetailOtherListAdapter() {
        super(null);
        addItemType(0, R.layout.item_schedule_detail_other_date);
        addItemType(1, R.layout.item_schedule_detail_other_schedule);
    }

    @Override
    protected void convert(BaseViewHolder holder, ScheduleEvent item) {
        if (item.getItemType() == 0) {
            holder.k(R.id.title, item.getDateText());
        } else {
            holder.g(R.id.color_view, item.getColor());
            holder.k(R.id.title, item.getTitle());
            holder.k(R.id.time, item.getTimeText());
            // The line depends on the next item. It is true only when a next item exists and is a
            // schedule row; past the end, getItem yields null.
            ScheduleListItem listItemNext = getItem(holder.getLayoutPosition() + 1);
            holder.i(com.bytedance.sdk.openadsdk.R.id.line, listItemNext != null && listItemNext.getItemType() == 1);
        }
    }
}
