/*
 * Multi-select list of remind types. The selection is held as a set of integer values apart from
 * the list data, so it survives data changes. Each bind compares the row's value against that set.
 * Value 0 acts as an exclusive choice.
 */
package cn.cynevik.calendar.android.reminder.adapter;

import android.text.TextUtils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.reminder.type.RemindType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Row types: 0 shows a check icon, 1 shows a checkbox, and 2 uses the bottom tip layout, which
 * convert does not bind.
 */
public class RemindTypeAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<RemindType, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Holds the getValue() results of the selected types.
     */
    private Set<Integer> selectedValues = new HashSet<>();

    public RemindTypeAdapter() {
        super(null);
        addItemType(0, R.layout.item_reminder_remind_none);
        addItemType(1, R.layout.item_reminder_remind);
        addItemType(2, R.layout.item_reminder_remind_bottom_tip);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, RemindType item) {
        boolean isSelected = selectedValues.contains(item.getValue());
        if (item.getItemType() == 0) {
            helper.setText(R.id.text, item.getDescription());
            helper.setVisible(R.id.iv_selected, isSelected);
        } else if (item.getItemType() == 1) {
            helper.setText(R.id.text, item.getDescription());
            helper.setImageResource(R.id.iv_selected, isSelected ? R.drawable.checkbox_on : R.drawable.checkbox_off);
        }
    }

    /**
     * Adds to any values already selected without clearing them, then rebinds every row.
     */
    public void setSelectedTypes(List<RemindType> models) {
        for (RemindType model : models) {
            selectedValues.add(model.getValue());
        }
        notifyDataSetChanged();
    }

    // Value 0 excludes all other selections; any other value deselects 0
    public void toggleType(RemindType model) {
        if (model.getValue() == 0) {
            selectedValues.clear();
            selectedValues.add(0);
        } else {
            selectedValues.remove(0);
            if (selectedValues.contains(model.getValue())) {
                selectedValues.remove(model.getValue());
            } else {
                selectedValues.add(model.getValue());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the values into a comma string such as "3,5", in the set's iteration order, and parses
     * it back into RemindType objects.
     */
    public List<RemindType> getSelectedTypes() {
        return RemindType.parseTypes(TextUtils.join(",", selectedValues));
    }
}
