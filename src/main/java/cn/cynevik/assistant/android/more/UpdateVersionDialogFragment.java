/*
 * Shows a modal prompt for a new app version and can download and launch install of its package.
 * showDialog puts the version record into the arguments, onCreateDialog inflates and binds the
 * layout, and onActivityCreated fills the texts and picks which buttons to show from the forced
 * flag. Both the confirm and forced buttons lead to startDownload. It writes to a ".downloading"
 * file, shows a progress notification fed by ProgressTracker, and on completion renames the file
 * and posts the install to the main thread. A static flag shared by every instance stops a second
 * download from starting while one is running.
 */
package cn.cynevik.assistant.android.more;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;

import cn.cynevik.calendar.android.download.DownloadListener;
import cn.cynevik.calendar.android.download.Downloader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.cynevik.calendar.android.download.ProgressListener;
import cn.cynevik.calendar.android.download.ProgressTracker;

import cn.cynevik.calendar.android.more.settings.AppSettings;

import cn.cynevik.calendar.android.util.ToastUtils;

public class UpdateVersionDialogFragment extends DialogFragment {

    /**
     * Static, so a dialog shown again later still sees a download started by an earlier instance;
     * startDownload sets it and the onStop callback clears it.
     */
    private static AtomicBoolean downloading = new AtomicBoolean();
    /**
     * Read from the "model" argument in onActivityCreated; the click handlers and the download
     * code all read the version name and URL from it.
     */
    private AppVersionInfo.DataBean versionInfo;

    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.tvVersionDesc)
    TextView tvVersionDesc;

    @BindView(R.id.btnLater)
    TextView btnLater;
    @BindView(R.id.btnConfirm)
    TextView btnConfirm;
    @BindView(R.id.btnForced)
    TextView btnForced;

    /**
     * Only one of the two managers is assigned, depending on the API level, and the other stays
     * null, which is why every use checks both for null.
     */
    private NotificationManager notificationManager = null;
    private NotificationManagerCompat notificationManagerCompat = null;
    /**
     * Built once per download and rebuilt into a fresh Notification on each progress update.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The same id is used for notify and cancel, so each update replaces the one notification and
     * cancel removes it.
     */
    private final int notificationId = 99;

    /**
     * Records this version name as already prompted through AppSettings, then closes without
     * downloading.
     */
    @OnClick(R.id.btnLater)
    public void close() {
        AppSettings appSettings = new AppSettings(getActivity());
        appSettings.setPromptedVersion(versionInfo.getVersion_name());
        dismiss();
    }

    /**
     * Records the version as prompted and closes the dialog before the download starts; the
     * download callbacks use the application instance, not this fragment, for their toasts and
     * install.
     */
    @OnClick(R.id.btnConfirm)
    public void confirmClick() {
        AppSettings appSettings = new AppSettings(getActivity());
        appSettings.setPromptedVersion(versionInfo.getVersion_name());
        dismiss();
        startDownload();
    }

    /**
     * Forced update path: no prompted-version record and no dismiss, so the non-cancelable dialog
     * stays on screen while downloading.
     */
    @OnClick(R.id.btnForced)
    public void forcedClick() {
        startDownload();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are already bound here because onCreateDialog runs before this callback; with no
        // arguments the fields keep their layout defaults.
        if (getArguments() != null) {
            // Stops the fragment's dialog from closing on back press, so the user must use one of
            // the buttons.
            setCancelable(false);
            versionInfo = getArguments().getParcelable("model");
            // The fixed label prefix is followed directly by the version name, e.g. version
            // "2.3.1" ends the label with "v2.3.1".
            String v = "最新版本v" + versionInfo.getVersion_name();
            tvVersion.setText(v);
            // Lets a long description scroll inside its TextView instead of growing the dialog.
            tvVersionDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The description is parsed as HTML markup, so tags in it are rendered rather than
            // shown as text.
            tvVersionDesc.setText(Html.fromHtml(versionInfo.getVersion_desc()));
            // A forced update shows only btnForced, leaving no way to skip; otherwise the Later
            // and Confirm pair is shown.
            if (versionInfo.isForced()) {
                btnLater.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
                btnForced.setVisibility(View.VISIBLE);
            } else {
                btnLater.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.VISIBLE);
                btnForced.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates with a null parent because the AlertDialog supplies the window, then binds the
     * views through ButterKnife so the fields and click handlers are ready before
     * onActivityCreated; touch-outside and cancel are both turned off.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_dialog_update_version, null);
        ButterKnife.bind(this, view);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Colour 0 is fully transparent, so the dialog window draws no background of its own behind
     * the layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The toast appears on every call, even when a download is already running; in that case the
     * method returns there, so tapping twice shows two toasts but starts one download.
     */
    private void startDownload() {
        ToastUtils.show(getActivity(), "正在下载...");
        if (downloading.get()) {
            return;
        }
        downloading.set(true);
        // Stored in the app's internal files directory; mkdirs returns false when the folder
        // already exists, and that result is ignored.
        File destDir = new File(requireContext().getFilesDir(), "download_update");
        destDir.mkdirs();
        // Example: version "2.3.1" downloads to "wmcalendar_2.3.1.downloading"; any leftover
        // partial file of that name is deleted so the download starts from an empty file.
        File destFile = new File(destDir, "wmcalendar_" + versionInfo.getVersion_name() + ".downloading");
        if (destFile.exists()) {
            destFile.delete();
        }
        // Must run before download so the builder exists and the progress listener is registered
        // before the first progress event.
        showProgressNotification();//显示通知
        // onStop clears the busy flag and removes the notification, onComplete renames the file
        // and installs it, and onError shows a failure toast.
        Downloader.getInstance().download(versionInfo.getDownload_url(), destFile, new DownloadListener() {
            @Override
            public void onStop(String url, int errorCode) {
                downloading.set(false);
                if (notificationManager != null)
                    notificationManager.cancel(notificationId);
                if (notificationManagerCompat != null)
                    notificationManagerCompat.cancel(notificationId);
            }

            @Override
            public void onComplete(String url, File file) {
                // Strip the ".downloading" suffix once the file is complete
                File finalFile = new File(file.getParentFile(), file.getName().replace(".downloading", ""));
                // An existing file with the final name is deleted first so renameTo has a free
                // target; if the rename still fails, neither the toast nor the install runs.
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                if (file.renameTo(finalFile)) {
                    // Posted to the main looper so the toast and the activity start run on the UI
                    // thread, whatever thread the downloader calls back on.
                    new Handler(Looper.getMainLooper()).post(() -> onDownloadComplete(finalFile));
                }
            }

            @Override
            public void onError(Throwable t) {
                // Also posted to the main thread; the failure path shows a toast only.
                new Handler(Looper.getMainLooper()).post(() -> onDownloadFailed());
            }

            // Uses the application instance because the dialog may already be dismissed on the
            // confirm path.
            private void onDownloadComplete(File file) {
                ToastUtils.showSuccess(WMApplication.getInstance(), "下载完成");
                installApk(file);
            }

            private void onDownloadFailed() {
                ToastUtils.showError(WMApplication.getInstance(), "下载失败");
            }
        });
    }

    /**
     * On API 26 and above the platform NotificationManager is used, below it the compat manager;
     * the progress bar has a maximum of 100 to match the percent values, and is determinate.
     */
    private void showProgressNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) WMApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            notificationManagerCompat = NotificationManagerCompat.from(WMApplication.getInstance().getApplicationContext());
        }
        notificationBuilder = new NotificationCompat.Builder(requireActivity(), "124")
                .setContentTitle("正在下载新版本").setContentText("0%")
                .setContentIntent(null)
                .setSmallIcon(R.drawable.bi_logo_notify)
                .setProgress(100, 0, false)
                .setAutoCancel(false)
                .setDefaults(8);
        // The listener is keyed by the download URL; each event rewrites the text and bar, e.g.
        // percent 42 gives "42%" and a bar at 42 of 100, then reposts under the same id.
        ProgressTracker.addListener(versionInfo.getDownload_url(), new ProgressListener() {
            @Override
            public void onProgress(String url, boolean completed, int percent, long totalSize, long singleSize) {
                notificationBuilder.setContentText(percent + "%");
                notificationBuilder.setProgress(100, percent, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationManager != null)
                        notificationManager.notify(notificationId, notificationBuilder.build());
                } else {
                    if (notificationManagerCompat != null)
                        notificationManagerCompat.notify(notificationId, notificationBuilder.build());
                }
            }
        });
    }

    /**
     * Opens the package with ACTION_VIEW and the APK MIME type; FLAG_ACTIVITY_NEW_TASK is needed
     * because the start comes from the application context, not an activity.
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri fileUri;
        // From API 24 a content URI from the FileProvider authority is used, with the read grant
        // letting the installer open it; below that a file URI is used, after making the parent
        // folder executable and the file readable for all so another process can reach internal
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(WMApplication.getInstance(), "cn.cynevik.calendar.android.fileprovider", file);
        } else {
            file.getParentFile().setExecutable(true, false);
            file.setReadable(true, false);
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        WMApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * Does nothing when the model is null or has an empty version name; otherwise the model goes
     * into the "model" argument and the dialog is shown under the tag "update_version".
     */
    public static void showDialog(FragmentManager fragmentManager, AppVersionInfo.DataBean model) {
        if (model != null && !TextUtils.isEmpty(model.getVersion_name())) {
            UpdateVersionDialogFragment df = new UpdateVersionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("model", model);
            df.setArguments(bundle);
            df.show(fragmentManager, "update_version");
        }
    }

}
