/*
 * Shows RemindType options in three layouts keyed by item type: 0 for the "none" row, 1 for
 * regular rows, 2 for a bottom row. Selection is kept as a set of option values, not positions.
 * Value 0 excludes all others, and each change rebinds the whole list. getSelectedTypes turns the
 * set back into RemindType objects through a comma-joined string.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import android.text.TextUtils;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.reminder.type.RemindType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReminderRemindListAdapter extends BaseMultiItemQuickAdapter<RemindType, BaseViewHolder> {

    /**
     * Holds RemindType.getValue() numbers; an empty set is possible once the last non-zero option
     * is toggled off.
     */
    private Set<Integer> selectedTypes = new HashSet<>();

    public ReminderRemindListAdapter() {
        super(null);
        addItemType(0, R.layout.item_reminder_type_remind_none);
        addItemType(1, R.layout.item_reminder_type_remind);
        addItemType(2, R.layout.item_reminder_type_remind_bottom);
    }

    @Override
    protected void convert(BaseViewHolder helper, RemindType item) {
        boolean isSelected = selectedTypes.contains(item.getValue());
        // Type 2 rows get no binding here and keep their layout as inflated.
        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.text, item.getDescription());
                helper.setVisible(R.id.img_check, isSelected);
                break;
            case 1:
                helper.setText(R.id.text, item.getDescription());
                // Regular rows show selection through the view's selected state, while the "none"
                // row shows or hides its check mark.
                helper.getView(R.id.img_check).setSelected(isSelected);
                // Hides the separator on the second-to-last row; for example, with 6 items row 4
                // has no line.
                helper.setVisible(R.id.line, helper.getLayoutPosition() != getItemCount() - 2);
                break;
        }
    }

    public void toggleType(RemindType item) {
        // type 0 excludes every other type
        if (item.getValue() == 0) {
            selectedTypes.clear();
            selectedTypes.add(0);
            notifyDataSetChanged();
            return;
        }
        // Any non-zero choice first drops 0, then toggles. Example: {0}, tap 5 gives {5}; tap 5
        // again gives {}.
        selectedTypes.remove(0);
        if (selectedTypes.contains(item.getValue())) {
            selectedTypes.remove(item.getValue());
        } else {
            selectedTypes.add(item.getValue());
        }
        notifyDataSetChanged();
    }

    /**
     * Adds to the current selection without clearing it and without applying the 0-excludes-others
     * rule.
     */
    public void selectTypes(List<RemindType> list) {
        for (RemindType c : list) {
            selectedTypes.add(c.getValue());
        }
        notifyDataSetChanged();
    }

    public List<RemindType> getSelectedTypes() {
        // HashSet iteration order is unspecified, so the parsed list need not be sorted by value.
        return RemindType.parseTypes(TextUtils.join(",", selectedTypes));
    }
}
