/*
 * Lists the stored backup files and hands the one the user taps to whoever is listening.
 * onActivityCreated creates the BackupManager and sets up the RecyclerView and adapter, then calls
 * loadBackupFiles. That method reads the files on an IO thread and passes the items to the adapter
 * on the main thread. A tap posts a BackupFileEvent and closes the host activity.
 */
package cn.cynevik.calendar.android.more.backup.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.backup.BackupManager;
import cn.cynevik.calendar.android.more.backup.adapter.BackupFileAdapter;
import cn.cynevik.calendar.android.more.backup.event.BackupFileEvent;
import cn.cynevik.calendar.android.more.backup.model.BackupFileItem;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 选择备份文件
 *
 */
public class BackupFilesFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private BackupFileAdapter adapter;
    /**
     * Created in onActivityCreated, so loadBackupFiles must not run before that.
     */
    private BackupManager backupManager;

    public BackupFilesFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backup_files;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("选择备份数据");
        backupManager = new BackupManager(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new BackupFileAdapter();
        // bindToRecyclerView also attaches the adapter to the RecyclerView, so no separate
        // setAdapter call is needed.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        loadBackupFiles();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BackupFileItem item = (BackupFileItem) adapter.getItem(position);
        // The null check skips positions that have no data item, so nothing is posted for them.
        if (item != null) {
            BackupFileEvent.post(item);
            // The event is posted before finish, so a subscriber such as RestoreFragment receives
            // it while it is still registered.
            getActivity().finish();
        }
    }

    public void loadBackupFiles() {
        Observable.fromCallable(new Callable<List<BackupFileItem>>() {
            @Override
            public List<BackupFileItem> call() throws Exception {
                // One BackupFileItem is created per file, in the order getBackupFiles returns
                // them.
                List<BackupFileItem> items = new ArrayList<>();
                List<File> dataFiles = backupManager.getBackupFiles();
                // A null or empty file list produces an empty list, so the adapter is cleared
                // rather than handed null.
                if (dataFiles != null && !dataFiles.isEmpty()) {
                    for (File item : dataFiles) {
                        items.add(new BackupFileItem(item));
                    }
                }
                return items;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BackupFileItem>>() {
            @Override
            public void accept(List<BackupFileItem> backupFileItems) throws Exception {
                adapter.setNewData(backupFileItems);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the error is only printed and the list keeps its previous contents.
                throwable.printStackTrace();
            }
        });
    }

}
