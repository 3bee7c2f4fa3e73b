package cn.cynevik.calendar.android.more.backup;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import cn.cynevik.calendar.android.more.settings.AppSettings;

/**
 * The backup directory of BackupManager's files: from Android 11 on the user picks it with the
 * document tree picker and the app keeps a persisted grant to it.
 */
public class SyncClient {

    private SyncClient() {
    }

    /** The picked backup directory is still granted to the app for reading and writing. */
    public static boolean isAccessGranted(Context context) {
        String dir = new AppSettings(context).getBackupDirUri();
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        Uri uri = Uri.parse(dir);
        for (UriPermission p : context.getContentResolver().getPersistedUriPermissions()) {
            if (p.getUri().equals(uri) && p.isReadPermission() && p.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /** Before Android 11 the backups go to the shared storage directory; later to the picked one. */
    public static boolean canAccessBackupDir(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || isAccessGranted(context);
    }

    /**
     * The directory as the user reads it: a picked tree ("primary:Backup") as its path on the
     * storage ("/Backup"); without one, BackupManager's default directory.
     */
    public static String getDisplayPath(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/MCalendar/backup/";
        }
        if (!DocumentsContract.isTreeUri(uri)) {
            return uri.toString();
        }
        String docId = DocumentsContract.getTreeDocumentId(uri);
        int colon = docId.indexOf(':');
        return "/" + (colon >= 0 ? docId.substring(colon + 1) : docId);
    }
}
