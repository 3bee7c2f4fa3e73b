/*
 * Binds remind types as plain text rows for a multi-remind popup, with an optional fixed text
 * colour.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.type.RemindType;

public class ReminderMultiAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<RemindType, com.chad.library.adapter.base.BaseViewHolder> {

    public ReminderMultiAdapter(int textColor) {
        // The list starts empty.
        super(R.layout.item_remind_multi_pop);
        this.textColor = textColor;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, RemindType item) {
        helper.setText(R.id.text, item.getDescription());
        // A colour of 0 keeps the layout's own text colour.
        if (textColor != 0) {
            helper.setTextColor(R.id.text, textColor);
        }
    }

    /**
     * Fixed for the adapter's lifetime.
     */
    private int textColor;

}
