package cn.cynevik.assistant.android.widget;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import menu.MenuItem;

public class PopMenuListAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public PopMenuListAdapter() {
        super(2131492902);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        helper.k(R.id.text, item.getText());
        helper.j(R.id.icon, item.getIconRes());

        // The divider is hidden on the last row only.
        helper.i(R.id.line, !isLastItem(helper.getAdapterPosition()));

        // The extra view's visibility follows the item's flag on every bind.
        helper.i(2131296747, item.isExtraViewVisible());
    }


    /**
     * Protected, so a subclass can change which row counts as last. When y is null, no row does.
     */
    protected boolean isLastItem(int position) {
        return y != null && position == y.size() - 1;
    }
}
