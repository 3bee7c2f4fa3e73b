package cn.cynevik.assistant.android.widget;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;



public class PopMenuListAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public PopMenuListAdapter() {
        super(R.layout.item_pop_menu_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        helper.setText(R.id.text, item.getText());
        helper.setImageResource(R.id.icon, item.getIconRes());

        // The divider is hidden on the last row only.
        helper.setVisible(R.id.line, !isLastItem(helper.getAdapterPosition()));

        // The extra view's visibility follows the item's flag on every bind.
        helper.setVisible(R.id.pop_menu_extra, item.isExtraViewVisible());
    }


    /**
     * Protected, so a subclass can change which row counts as last. When mData is null, no row does.
     */
    protected boolean isLastItem(int position) {
        return mData != null && position == mData.size() - 1;
    }
}
