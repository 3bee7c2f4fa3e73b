package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.type.RemindType;

public class ReminderMultiAdapter extends com.a.a.a.a.b_2<RemindType, com.a.a.a.a.c_2> {

    /**
     * A textColor of 0 keeps the layout's own text color, because only nonzero values are applied.
     */
    public ReminderMultiAdapter(int textColor) {
        super(R.layout.item_remind_multi_pop);
        this.textColor = textColor;
    }

    @Override
    protected void a(com.a.a.a.a.c_2 helper, RemindType item) {
        helper.a(R.id.text, item.getDescription());
        if (textColor != 0) {
            helper.d(R.id.text, textColor);
        }
    }

    private int textColor;

}
