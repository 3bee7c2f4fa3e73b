/*
 * Binds each BackupFileItem to a row inflated from item_backup_files. The item's name, path and
 * date fill the title, subtitle and date text, and the bottom divider is hidden on the final row.
 */
package cn.cynevik.calendar.android.more.backup.adapter;

import cn.cynevik.calendar.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import cn.cynevik.calendar.android.more.backup.model.BackupFileItem;

public class BackupFilesAdapter extends BaseQuickAdapter<BackupFileItem, BaseViewHolder> {

    public BackupFilesAdapter() {
        super(R.layout.item_backup_files);
    }

    @Override
    protected void convert(BaseViewHolder helper, BackupFileItem item) {
        helper.setText(R.id.title, item.getFileName());
        helper.setText(R.id.subtitle, item.getFilePath());
        helper.setText(R.id.date, item.getDate());
        // The divider is shown on every row except the last one
        helper.setGone(R.id.line, helper.getLayoutPosition() < getItemCount() - 1);
    }
}
