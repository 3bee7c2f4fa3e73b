/*
 * Binds MenuItem rows into item_bottom_pop_menu, setting each row's text, an optional text color,
 * and a divider that is hidden on the final row.
 */
package cn.cynevik.assistant.android.widget;

import android.widget.TextView;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;



public class BottomPopMenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public BottomPopMenuAdapter() {
        super(R.layout.item_bottom_pop_menu);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        TextView text = helper.getView(R.id.text);
        text.setText(item.getText());
        // A color of 0 counts as unset, so the TextView keeps whatever color it already has.
        if (item.getTextColor() != 0) {
            text.setTextColor(item.getTextColor());
        }

        helper.setVisible(R.id.line, !isLastItem(helper.getLayoutPosition()));
    }


    /**
     * When mData is null, no row counts as last.
     */
    private boolean isLastItem(int position) {
        return mData != null && position == mData.size() - 1;
    }
}
