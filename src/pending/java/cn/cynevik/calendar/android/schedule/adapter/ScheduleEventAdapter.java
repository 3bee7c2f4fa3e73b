package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.ScheduleItem;
import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;

/**
 * 日程事件显示
 */
public class ScheduleEventAdapter extends com.a.a.a.a.a_2<ScheduleListItem, com.a.a.a.a.c_2> {

    /**
     * Type 0 rows show a date head and type 1 rows show a schedule item.
     */
    public ScheduleEventAdapter() {
        super(null);
        b(0, R.layout
                .item_schedule_event_head);
        b(1, R.layout
                .item_schedule_detail_other);
    }

    @Override
    protected void a(com.a.a.a.a.c_2 helper, ScheduleListItem item) {
        if (item.getItemType() == 0) {
            helper.a(R.id.title, item.getDateText());
        } else {
            helper.b(R.id.iv_color, item.getColorIndex());
            helper.a(R.id.title, item.getTitle());
            helper.a(R.id.time, item.getTimeText());
            // The divider line shows only when a next row exists and is also of type 1, so the
            // last item before a head or at the end has none.
            ScheduleItem nextItem = (ScheduleItem) c(helper.getLayoutPosition() + 1);
            helper.a(R.id.line, nextItem != null && nextItem.getItemType() == 1);
        }
    }


}
