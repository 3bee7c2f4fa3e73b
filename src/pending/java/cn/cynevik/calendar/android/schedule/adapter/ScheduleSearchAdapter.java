package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.ScheduleDisplayItem;

/**
 * 搜索日程适配器
 */
public class ScheduleSearchAdapter extends com.a.a.a.a.a_2<ScheduleDisplayItem, com.a.a.a.a.c_2> {

    public ScheduleSearchAdapter() {
        super(null);
        b(0, R.layout.item_schedule_search_cate);
        b(1, R.layout.item_schedule_search_item);
    }

    @Override
    protected void a(com.a.a.a.a.c_2 helper, ScheduleDisplayItem item) {

        // Only schedule results get bound. Any other item keeps its layout as inflated.
        if (item.isFromSchedule()) {
            helper.b(R.id.color_view, item.getColor());
            helper.a(R.id.title, item.getDisplayText());
            helper.a(R.id.date, item.getDateText());
        }
    }

    /**
     * Does nothing when the list is null, and redraws only after actually clearing.
     */
    public void clearItems() {
        if (e != null) {
            e.clear();
            notifyDataSetChanged();
        }
    }
}
