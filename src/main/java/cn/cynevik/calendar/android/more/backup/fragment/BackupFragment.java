/*
 * Screen that creates a backup and shows when the latest one was made and where it is stored.
 * onActivityCreated creates the BackupManager and fills in the info text. The backup button calls
 * backup(false) on the main thread, refreshes the info and shows a toast. A BackupException shows
 * its message instead.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.backup.BackupException;
import cn.cynevik.calendar.android.more.backup.BackupManager;
import cn.cynevik.calendar.android.more.backup.model.BackupRecord;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import java.util.Date;

public class BackupFragment extends BaseFragment {

    @BindView(R.id.tv_last_bak_time)
    TextView tvLastBakTime;
    @BindView(R.id.tv_bak_path)
    TextView tvBakPath;
    @BindView(R.id.btn_backup)
    TextView btnBackup;

    private BackupManager backupManager;

    public BackupFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backup;
    }

    @OnClick(R.id.btn_backup)
    public void onBackup() {
        try {
            // The info is refreshed and the success toast shown only if backup returns without
            // throwing.
            backupManager.backup(false);
            refreshBackupInfo();
            ToastUtils.showToastRes(getActivity(), R.string.backup_finish);
        } catch (BackupException e) {
            e.printStackTrace();
            ToastUtils.showToastText(getActivity(), e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.backup_data);
        backupManager = new BackupManager(getActivity());
        refreshBackupInfo();
    }

    private void refreshBackupInfo() {
        // When getLastInfo returns null, the last-time text stays as the layout set it and the
        // path shows getBackupDir(). Otherwise the time comes from the record and the path names
        // the backup file.
        BackupRecord info = backupManager.getLastInfo();
        if (info != null) {
            // The date pattern comes from a string resource and is applied to the record's epoch
            // milliseconds.
            String lastTime = DateUtils.createFormat(getString(R.string.backup_last_info_format))
                    .format(new Date(info.getTimeMillis()));
            tvLastBakTime.setText(lastTime);
            // The file name is appended directly to getUserBackupDir(), with no separator added
            // between them.
            tvBakPath.setText(getString(R.string.backup_path_text, backupManager.getUserBackupDir() + info.getFileName()));
        } else {
            tvBakPath.setText(getString(R.string.backup_path_text, backupManager.getBackupDir()));
        }
    }
}
