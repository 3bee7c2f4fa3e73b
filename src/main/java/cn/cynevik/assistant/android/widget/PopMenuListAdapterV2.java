/*
 * Binds MenuItem rows into item_pop_menu_list with text, icon and the extra view's visibility from
 * the item, hiding the divider only on the row whose layout position is the last index.
 */
package cn.cynevik.assistant.android.widget;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;



public class PopMenuListAdapterV2 extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public PopMenuListAdapterV2() {
        super(R.layout.item_pop_menu_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        helper.setText(R.id.text, item.getText());
        helper.setImageResource(R.id.icon, item.getIconRes());
        // E.g. with 4 items only layout position 3 hides its line.
        helper.setVisible(R.id.line, !isLastItem(helper.getLayoutPosition()));
        helper.setVisible(R.id.pop_menu_extra, item.isExtraViewVisible());
    }

    /**
     * When mData is null, no row counts as last.
     */
    private boolean isLastItem(int position) {
        return mData != null && position == mData.size() - 1;
    }
}
