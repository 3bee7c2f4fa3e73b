/*
 * RecyclerView adapter that lists home tab names; each row shows its text, a selection mark on the
 * selected row only, and a divider on every row but the last.
 */
package cn.cynevik.assistant.android.more;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HomeTabSettingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Starts at 0, so the first row is marked until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public HomeTabSettingAdapter() {
        super(R.layout.item_home_tab_setting);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        int position = helper.getLayoutPosition();
        helper.setText(R.id.text, item);
        helper.setVisible(R.id.selected, selectedPosition == position);
        // With 5 items, rows 0 to 3 show the divider and row 4 hides it.
        helper.setVisible(R.id.line, position != getItemCount() - 1);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every row, so both the old and the new selected row redraw.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
