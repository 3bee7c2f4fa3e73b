/*
 * Restores data from a backup file that the user picks on a separate screen. The choose button
 * opens BackupFilesActivity, and the chosen file comes back as a BackupFileEvent on the main
 * thread. The handler stores the path, shows it and replaces the choose button with the restore
 * button. Restore asks for confirmation first, then restores from the stored path, reloads the
 * account and posts RestoreBakEvent.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.event.RestoreBakEvent;
import cn.cynevik.calendar.android.more.backup.BackupException;
import cn.cynevik.calendar.android.more.backup.BackupManager;
import cn.cynevik.calendar.android.more.backup.activity.BackupFilesActivity;
import cn.cynevik.calendar.android.more.backup.event.BackupFileEvent;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 恢复备份
 *
 */
public class RestoreFragment extends BaseFragment {

    @BindView(R.id.tv_bak_path)
    TextView tvBakPath;
    @BindView(R.id.btn_bak_choose)
    TextView btnBakChoose;
    @BindView(R.id.btn_bak_restore)
    TextView btnBakRestore;

    private BackupManager backupManager;
    /**
     * Set only by onBackupFileChooseEvent. The confirm dialog reads it when OK is pressed.
     */
    private String backupPath;

    public RestoreFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backup_restore;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.restore_data);
        backupManager = new BackupManager(getActivity());
        // The fragment registers here and unregisters in onDestroyView. It therefore stays
        // subscribed while BackupFilesActivity is in front and can receive the pick that activity
        // posts.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    @OnClick(R.id.btn_bak_choose)
    public void onBakChoose() {
        ActivityUtils.startActivity(getActivity(), BackupFilesActivity.class);
    }

    @OnClick(R.id.btn_bak_restore)
    public void onBakRestore() {
        showRestoreConfirm();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackupFileChooseEvent(BackupFileEvent event) {
        // The path is taken from the chosen item and kept for the later restore.
        this.backupPath = event.getItem().getFilePath();
        tvBakPath.setText(getString(R.string.backup_restore_bak_path, backupPath));
        tvBakPath.setVisibility(View.VISIBLE);
        // Once a file is picked, the choose button is hidden and only the restore button remains,
        // so the path cannot be changed on this screen.
        btnBakChoose.setVisibility(View.GONE);
        btnBakRestore.setVisibility(View.VISIBLE);
    }

    public void showRestoreConfirm() {
        CommonDialogBuilder.from(getActivity())
                .setMessage(R.string.restore_confirm_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed first, and the restore then runs synchronously on
                        // the main thread.
                        dialog.dismiss();
                        try {
                            backupManager.restore(new File(backupPath));
                            ToastUtils.showToastRes(getActivity(), R.string.backup_restore_finish);
                            // The account reload and RestoreBakEvent run only after restore
                            // returns without a BackupException. On failure, only the exception's
                            // message is shown.
                            WMApplication.getInstance().reloadAccount();
                            EventBusUtils.post(new RestoreBakEvent());
                        } catch (BackupException e) {
                            e.printStackTrace();
                            ToastUtils.showToastText(getActivity(), e.getMessage());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

}
