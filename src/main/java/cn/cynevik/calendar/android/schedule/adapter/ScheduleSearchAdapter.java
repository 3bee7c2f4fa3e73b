/*
 * Shows search results as category rows (type 0) and schedule rows (type 1). Only items reporting
 * isFromSchedule get their swatch color, display text and date set in convert.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.ScheduleDisplayItem;

/**
 * 搜索日程适配器
 */
public class ScheduleSearchAdapter extends BaseMultiItemQuickAdapter<ScheduleDisplayItem, BaseViewHolder> {

    public ScheduleSearchAdapter() {
        super(null);
        addItemType(0, R.layout.item_schedule_search_cate);
        addItemType(1, R.layout.item_schedule_search_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleDisplayItem item) {

        if (item.isFromSchedule()) {
            helper.setBackgroundColor(R.id.color_view, item.getColor());
            helper.setText(R.id.title, item.getDisplayText());
            helper.setText(R.id.date, item.getDateText());
        }
    }

    /**
     * Empties the backing list in place and rebinds all rows; it does nothing when no list has
     * been set.
     */
    public void clearItems() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }
}
