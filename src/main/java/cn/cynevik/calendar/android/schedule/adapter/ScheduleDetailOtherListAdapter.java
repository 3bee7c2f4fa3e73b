/*
 * Flat list where date headers (type 0) and schedule rows (type 1) are mixed, each type with its
 * own layout. Headers show the date text. Schedule rows show a color bar, title and time, and a
 * divider only when another schedule row follows.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;

public class ScheduleDetailOtherListAdapter extends BaseMultiItemQuickAdapter<ScheduleListItem, BaseViewHolder> {

    public ScheduleDetailOtherListAdapter() {
        super(null);
        addItemType(0, R.layout.item_schedule_detail_other_date);
        addItemType(1, R.layout.item_schedule_detail_other_schedule);
    }

    @Override
    protected void convert(BaseViewHolder holder, ScheduleListItem item) {
        if (item.getItemType() == 0) {
            holder.setText(R.id.title, item.getDateText());
        } else {
            holder.setBackgroundColor(R.id.color_view, item.getColor());
            holder.setText(R.id.title, item.getTitle());
            holder.setText(R.id.time, item.getTimeText());
            // Past the last position getItem gives null, so the last row finds no next item. The
            // divider is therefore hidden at the end of the list and before a date header.
            ScheduleListItem listItemNext = getItem(holder.getLayoutPosition() + 1);
            holder.setVisible(R.id.line, listItemNext != null && listItemNext.getItemType() == 1);
        }
    }
}
