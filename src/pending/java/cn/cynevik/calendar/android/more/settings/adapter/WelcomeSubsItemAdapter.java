/*
 * Shows subscription items as icon-and-title tiles and tracks which are chosen in a set of item
 * ids rather than on the items. initSelected seeds the set from the items' own flags, and convert
 * reflects membership as the row's selected state. toggleSelection edits the set on tap, and
 * getSelectedItems returns the chosen items in list order.
 */
package cn.cynevik.calendar.android.more.settings.adapter;

import android.view.View;

import butterknife.R;

import cn.cynevik.assistant.android.main.WMApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import subs.ImageLoader;
import subs.SubsItem;

import utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WelcomeSubsItemAdapter extends BaseQuickAdapter<SubsItem, BaseViewHolder> {

    private HashSet<Integer> selectedIds = new HashSet<>();

    public WelcomeSubsItemAdapter() {
        super(2131493519);
    }

    public void initSelected(List<SubsItem> list) {
        // An empty or null list returns before the clear, so earlier selections survive.
        if (null == list || list.isEmpty()) {
            return;
        }
        selectedIds.clear();
        for (SubsItem item : list) {
            if (item.isSelected()) {
                selectedIds.add(item.getId());
            }
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, SubsItem item) {
        helper.setImageResource(R.id.icon, ImageLoader.getIconRes(item.getIcon()));
        helper.setText(R.id.title, item.getTitle());
        helper.itemView.setSelected(selectedIds.contains(item.getId()));
    }

    public List<SubsItem> getSelectedItems() {
        List<SubsItem> selectedItems = new ArrayList<>();
        List<SubsItem> list = getData();
        if (null == list || list.isEmpty()) {
            return selectedItems;
        }
        for (SubsItem item : list) {
            if (selectedIds.contains(item.getId())) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    // Toggles the item at the position; at most five items can be selected
    public void toggleSelection(View view, int position) {
        SubsItem item = getItem(position);
        if (null == item) {
            return;
        }
        if (selectedIds.contains(item.getId())) {
            selectedIds.remove(item.getId());
            // Only the passed view is updated, with no redraw, so it must be the tapped item's row
            // view.
            view.setSelected(false);
        } else {
            // With five ids already chosen, a tap on a sixth item only shows a toast and leaves
            // both the set and the view unchanged. Deselecting one first frees a slot.
            if (selectedIds.size() < 5) {
                selectedIds.add(item.getId());
                view.setSelected(true);
            } else {
                ToastUtils.showToast(WMApplication.getInstance(), 2131887522);
            }
        }
    }
}
