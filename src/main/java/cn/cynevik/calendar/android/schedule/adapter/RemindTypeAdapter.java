/*
 * Lists reminder types in the repeat-row layout. Each row shows the type's description, and a
 * check view appears only on the type whose value equals selectedIndex.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.RemindType;

/**
 * 提醒类型
 */
public class RemindTypeAdapter extends BaseQuickAdapter<RemindType, BaseViewHolder> {

    /**
     * Holds a type value, not a row position; it is 0 until setSelectedIndex runs, so the type
     * with value 0 starts checked.
     */
    private int selectedIndex = 0;

    public RemindTypeAdapter() {
        super(R.layout.item_schedule_repeat);
    }

    @Override
    protected void convert(BaseViewHolder helper, RemindType remindType) {
        helper.setText(R.id.text, remindType.getDescription());
        // setGone keeps the check view visible when the flag is true and sets it to GONE
        // otherwise.
        helper.setGone(R.id.iv_selected, selectedIndex == remindType.getValue());
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }
}
