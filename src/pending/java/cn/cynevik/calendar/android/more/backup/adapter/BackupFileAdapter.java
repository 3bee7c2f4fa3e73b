package cn.cynevik.calendar.android.more.backup.adapter;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.backup.model.BackupFileItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.a.a.a.a.c_2;

public class BackupFileAdapter extends b_2<BackupFileItem, c_2> {

    public BackupFileAdapter() {
        super(R.layout.item_bakup_file_list);
    }

    @Override
    protected void a(c_2 helper, BackupFileItem item) {
        helper.a(R.id.name, item.getFileName());
        helper.a(R.id.size, item.getSize());
        helper.a(R.id.date, item.getDate());
    }

}
