/*
 * Single-choice list of reminder types. The entry whose type equals selectedType shows a check
 * mark. A shared subtitle can appear under entries with a positive type, and all rows can be faded
 * and made unclickable together. The subtitle, enabled and selection setters rebind the whole
 * list; setShowSelector does not.
 */
package cn.cynevik.calendar.android.schedule.adapter;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.schedule.display.RemindType;

public class ScheduleRemindListAdapter extends BaseQuickAdapter<RemindType, BaseViewHolder> {

    /**
     * Starts at type 1, so that entry is checked until setSelectedType changes it.
     */
    private int selectedType = 1;
    private boolean showSelector;
    private String subtitle = "";
    private boolean enabled;

    public ScheduleRemindListAdapter() {
        super(R.layout.item_schedule_select);
        showSelector = false;
    }

    @Override
    protected void convert(BaseViewHolder holder, RemindType item) {
        holder.setText(R.id.text, item.getTitle());
        // The subtitle view is visible only when showSelector is true and the type is above 0;
        // otherwise it is removed from layout.
        holder.setGone(R.id.subtext, showSelector && item.getType() > 0);
        holder.setText(R.id.subtext, subtitle);
        holder.setVisible(R.id.iv_selected, selectedType == item.getType());
        // Every row but the last shows a divider, judged by comparing layout position with item
        // count.
        holder.setVisible(R.id.line, holder.getLayoutPosition() != getItemCount() - 1);
        // When disabled, the row's views are drawn at half opacity and the row stops taking clicks
        // and focus.
        final float alpha = enabled ? 1.0f : 0.5f;
        holder.setAlpha(R.id.text, alpha);
        holder.setAlpha(R.id.subtext, alpha);
        holder.setAlpha(R.id.iv_selected, alpha);
        holder.setAlpha(R.id.line, alpha);
        holder.itemView.setClickable(enabled);
        holder.itemView.setFocusable(enabled);
    }

    @Nullable
    public RemindType getSelectedItem() {
        for (RemindType item : getData()) {
            if (item.getType() == selectedType) {
                return item;
            }
        }
        return null;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItemsEnabled(boolean value) {
        enabled = value;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedType(int type) {
        selectedType = type;
        notifyDataSetChanged();
    }

    /**
     * No notify here, so the change appears only once rows are bound again.
     */
    public void setShowSelector(boolean showSelector) {
        this.showSelector = showSelector;
    }

}
