package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.RepeatType;

/**
 * 重复类型
 */
public class RepeatTypeAdapter extends com.a.a.a.a.b_2<RepeatType, com.a.a.a.a.c_2> {

    /**
     * Compared with each type's getValue(), not its list position, so 0 selects the type whose
     * value is 0.
     */
    private int selectedIndex = 0;

    public RepeatTypeAdapter() {
        super(R.layout.item_schedule_repeat);
    }

    @Override
    protected void a(com.a.a.a.a.c_2 helper, RepeatType repeatType) {
        helper.a(R.id.text, repeatType.getDescription());
        helper.a(R.id.iv_selected, selectedIndex == repeatType.getValue());
    }

    /**
     * Pass a RepeatType value, not a row index.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }
}
