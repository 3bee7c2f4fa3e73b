/*
 * Abstract base for schedule list adapters with several item types. It passes null as the initial
 * data to BaseMultiItemQuickAdapter and leaves the item types to subclasses.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;

public abstract class BaseScheduleListAdapter extends BaseMultiItemQuickAdapter<ScheduleListItem, BaseViewHolder> {

    protected BaseScheduleListAdapter() {
        super(null);
    }
}
