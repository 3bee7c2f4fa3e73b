package cn.cynevik.calendar.android.schedule.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.schedule.display.RemindType;

/**
 * 提醒类型
 */
public class RemindTypeAdapter extends com.a.a.a.a.b_2<RemindType, com.a.a.a.a.c_2> {

    /**
     * Compared with each type's getValue(), not its list position, so 0 selects the type whose
     * value is 0.
     */
    private int selectedIndex = 0;

    public RemindTypeAdapter() {
        super(R.layout.item_schedule_repeat);
    }

    @Override
    protected void a(com.a.a.a.a.c_2 helper, RemindType remindType) {
        helper.a(R.id.text, remindType.getDescription());
        helper.a(R.id.iv_selected, selectedIndex == remindType.getValue());
    }

    /**
     * Pass a RemindType value, not a row index.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }
}
