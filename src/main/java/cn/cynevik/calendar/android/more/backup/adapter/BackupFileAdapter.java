/*
 * List adapter for backup files that inflates item_bakup_file_list for each row. convert copies
 * the item's file name, size and date strings into the name, size and date views; the item
 * supplies all three as text.
 */
package cn.cynevik.calendar.android.more.backup.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.backup.model.BackupFileItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BackupFileAdapter extends BaseQuickAdapter<BackupFileItem, BaseViewHolder> {

    public BackupFileAdapter() {
        super(R.layout.item_bakup_file_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BackupFileItem item) {
        helper.setText(R.id.name, item.getFileName());
        helper.setText(R.id.size, item.getSize());
        helper.setText(R.id.date, item.getDate());
    }

}
