/*
 * Lists language options and shows a check mark on the one whose value equals selectedValue.
 * selectItem changes that value on tap and redraws every row. setSelectedValue seeds the value
 * from stored settings without redrawing, so it should run before data is set for the first bind
 * to show it.
 */
package cn.cynevik.calendar.android.more.settings.adapter;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.more.settings.model.LanguageOption;

public class AppLanguageAdapter extends BaseQuickAdapter<LanguageOption, BaseViewHolder> {

    /**
     * Starts at 0, so the option with value 0 is checked when no positive value was stored.
     */
    private int selectedValue = 0;

    public AppLanguageAdapter() {
        super(R.layout.item_app_language);
    }

    @Override
    protected void convert(BaseViewHolder helper, LanguageOption item) {
        helper.setText(R.id.text, item.getLabel());
        helper.setVisible(R.id.check, selectedValue == item.getValue());
    }

    public void selectItem(LanguageOption languageOption) {
        selectedValue = languageOption.getValue();
        notifyDataSetChanged();
    }

    public int getSelectedValue() {
        return selectedValue;
    }


    // Non-positive values keep the current selection
    public void setSelectedValue(int selectedValue) {
        if (selectedValue > 0) {
            this.selectedValue = selectedValue;
        }
    }
}
