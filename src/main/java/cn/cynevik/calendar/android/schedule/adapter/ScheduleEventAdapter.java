/*
 * Renders date heads and schedule rows in one list. Items of type 0 use the head layout and get
 * only their date text. Items of type 1 get a color swatch, a title, a time text and a divider.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.ScheduleItem;
import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;

/**
 * 日程事件显示
 */
public class ScheduleEventAdapter extends BaseMultiItemQuickAdapter<ScheduleListItem, BaseViewHolder> {

    public ScheduleEventAdapter() {
        super(null);
        addItemType(0, R.layout.item_schedule_event_head);
        addItemType(1, R.layout.item_schedule_detail_other);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleListItem item) {
        if (item.getItemType() == 0) {
            helper.setText(R.id.title, item.getDateText());
        } else {
            helper.setBackgroundColor(R.id.iv_color, item.getColor());
            helper.setText(R.id.title, item.getTitle());
            helper.setText(R.id.time, item.getTimeText());
            // The divider under a row shows only when the next item is another row (type 1). So
            // the last row before a head, or at the end, has none; getItem yields null past the
            // end.
            ScheduleItem nextItem = (ScheduleItem) getItem(helper.getLayoutPosition() + 1);
            helper.setGone(R.id.line, nextItem != null && nextItem.getItemType() == 1);
        }
    }


}
