/*
 * Lists repeat types with one check mark. Each row shows the type's description, and the check
 * view appears only on the type whose value equals selectedIndex.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.RepeatType;

/**
 * 重复类型
 */
public class RepeatTypeAdapter extends BaseQuickAdapter<RepeatType, BaseViewHolder> {

    /**
     * Holds a type value, not a row position; it is 0 until setSelectedIndex runs, so the type
     * with value 0 starts checked.
     */
    private int selectedIndex = 0;

    public RepeatTypeAdapter() {
        super(R.layout.item_schedule_repeat);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatType repeatType) {
        helper.setText(R.id.text, repeatType.getDescription());
        // setGone keeps the check view visible when the flag is true and sets it to GONE
        // otherwise.
        helper.setGone(R.id.iv_selected, selectedIndex == repeatType.getValue());
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }
}
