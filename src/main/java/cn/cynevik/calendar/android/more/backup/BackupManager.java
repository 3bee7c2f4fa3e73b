/*
 * Creates and restores backups of the calendar database files and one shared-preferences file.
 * backup zips every wm_cal.db* file from the database folder plus wm_sp_sid.xml and prepends a
 * 32-byte text header carrying the current user id. The result goes into that user's folder on
 * external storage and is recorded in BackupLastInfoStore. restore reads the header, rejects files
 * owned by a different user, strips the header and unzips into the files folder. It then imports
 * the preferences and copies the database files back. A static busy flag keeps backups and
 * restores from overlapping across instances.
 */
package cn.cynevik.calendar.android.more.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.SidStore;
import cn.cynevik.calendar.android.more.backup.model.BackupFileTimeComparator;
import cn.cynevik.calendar.android.more.backup.model.BackupHeader;
import cn.cynevik.calendar.android.more.backup.model.BackupRecord;
import cn.cynevik.calendar.android.more.backup.model.BackupResult;
import cn.cynevik.calendar.android.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class BackupManager {

    /**
     * Shared by all instances; set while a backup or restore runs and cleared in finally, so an
     * exception never leaves it set.
     */
    private static AtomicBoolean busy = new AtomicBoolean(false);
    private Context context;
    private BackupLastInfoStore lastInfoStore;
    private final String backupRoot = "MCalendar/backup/";
    /**
     * Bytes prepended to every backup and skipped on restore; buildHeader fills exactly this many
     * when the uid fits in 11 bytes.
     */
    private final int headerLength = 32;
    private final int uidLength = 12;

    /**
     * parseHeader accepts only headers starting with this, which matches headerFormat up to its
     * first placeholder.
     */
    private final String headerPrefix = "!#cynevik_cal_bak/a";
    private final String headerFormat = "!#cynevik_cal_bak/a/%s/%s";

    /**
     * Key under which SidStore receives the android_22_<millis> stamp before each backup.
     */
    private final String infoKey = "bak_info";
    private final int formatVersion = 2;

    public BackupManager(Context context) {
        this.context = context.getApplicationContext();
        this.lastInfoStore = new BackupLastInfoStore(context);
    }

    public BackupResult backup(boolean auto) throws BackupException {
        // A call made while another backup or restore holds the flag fails at once with "bak
        // doing".
        if (busy.get()) {
            throw new BackupException("bak doing");
        }
        busy.set(true);
        try {
            return backupFiles(auto);
        } finally {
            busy.set(false);
        }
    }

    private BackupResult backupFiles(boolean auto) throws BackupException {
        // Pruning runs before the new file is written: with seven auto backups the oldest is
        // deleted, leaving six, and this one makes seven again.
        if (auto) {
            deleteOldAutoBackups();
        }
        Date date = new Date();
        // The stamp is written before any file is zipped; if the write fails, the backup aborts
        // before a file is created.
        boolean b = new SidStore(context).putString(infoKey, buildInfoValue(date));
        if (!b) {
            throw new BackupException("backup info put error!");
        }
        File dbFile = context.getDatabasePath("wm_cal.db");
        File spFile = new File(context.getFilesDir().getParent(), "shared_prefs/wm_sp_sid.xml");
        File bakFile = new File(getUserBackupDir() + buildBackupFileName(date, auto));

        // The wm_cal.db prefix also matches companion files such as SQLite journal or WAL files;
        // the preferences file goes last in the array.
        File[] subFiles = dbFile.getParentFile().listFiles((dir, name) -> name.startsWith("wm_cal.db"));
        File[] files = new File[subFiles.length + 1];
        for (int i = 0; i < subFiles.length; i++) {
            files[i] = subFiles[i];
        }
        files[subFiles.length] = spFile;

        // The archive is written first and the header prepended afterwards; if the header step
        // fails, the bare zip is deleted so no headerless .bak remains.
        boolean ok = FileUtils.zipFiles(bakFile, files);
        if (!ok) {
            throw new BackupException("backup error!");
        }
        if (!writeHeader(bakFile)) {
            bakFile.delete();
            throw new BackupException("backup error!");
        }
        // The record is saved only after both the zip and the header step succeed.
        saveLastInfo(new BackupRecord(date.getTime(), bakFile.getName()));
        return new BackupResult(bakFile);
    }

    public void restore(File file) throws BackupException {
        // The file check runs before the busy flag is touched, so a missing file fails with its
        // own message even while a backup is running.
        if (!file.isFile() || !file.exists()) {
            throw new BackupException("file not exists!");
        }
        if (busy.get()) {
            throw new BackupException("bak doing");
        }
        busy.set(true);
        try {
            restoreFrom(file);
        } finally {
            busy.set(false);
        }
    }

    private void restoreFrom(File file) throws BackupException {
        // parseHeader returns null for short files or a wrong prefix, and isValidHeader rejects
        // that just as it rejects a uid mismatch.
        BackupHeader header = parseHeader(file);
        boolean flag = isValidHeader(header);
        if (!flag) {
            throw new BackupException("file format error!");
        }
        File targetDir = context.getFilesDir();
        File targetFile = new File(targetDir.getAbsolutePath(), file.getName());
        // The copy is given headerLength so that the prepended header can be skipped, leaving a
        // plain zip for unzipFile.
        boolean succeed = FileUtils.copyFileFrom(file, targetFile, headerLength);
        if (!succeed) {
            throw new BackupException("copy error!");
        }

        List<File> dbSubFiles = new ArrayList<>();
        File spFile = null;

        List<File> fileList = FileUtils.unzipFile(targetFile, targetDir);
        // The stripped copy is deleted straight after unzipping, whether or not any entries were
        // found.
        targetFile.delete();

        // A usable backup holds at least the database and the preferences file, so fewer than two
        // entries is rejected before any name is checked.
        if (fileList.size() < 2) {
            throw new BackupException("parse error!");
        }
        // Every entry starting with wm_cal.db is collected; if several wm_sp_sid.xml entries
        // exist, the last one wins.
        for (File unzippedFile : fileList) {
            if (unzippedFile.getName().startsWith("wm_cal.db")) {
                dbSubFiles.add(unzippedFile);
            }
            if (unzippedFile.getName().equals("wm_sp_sid.xml")) {
                spFile = unzippedFile;
            }
        }

        if (spFile == null || dbSubFiles.isEmpty()) {
            throw new BackupException("restore error!");
        }

        flag = restoreFiles(dbSubFiles, spFile);
        if (!flag) {
            throw new BackupException("restore error!");
        }
    }

    private String buildBackupFileName(Date date, boolean auto) {
        // Produces wmcal_yyyyMMdd_HHmmss.bak, with _auto inserted before .bak for automatic
        // backups; getAutoBackupFiles depends on that suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String timeStr = dateFormat.format(date);
        StringBuilder builder = new StringBuilder("wmcal_");
        if (auto) {
            timeStr += "_auto";
        }
        builder.append(timeStr);
        builder.append(".bak");
        return builder.toString();
    }

    private String buildInfoValue(Date date) {
        return "android_22_" + date.getTime();
    }

    // Builds the 32-byte file header: prefix, then user id, "/" and zero padding in uidLength bytes.
    private String buildHeader() {
        String uid = currentUid();
        // For uid 12345 the padding is 12 - 1 - 5 = 6 zeros, giving 19 + 1 + 5 + 1 + 6 = 32 bytes;
        // the logged-out uid 0 gets 10 zeros.
        int length = uidLength - 1 - uid.getBytes().length;
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append("0");
        }
        return String.format(Locale.CHINA, headerFormat, uid, builder.toString());
    }

    private boolean writeHeader(File target) {
        return FileUtils.prependBytes(target, buildHeader().getBytes());
    }

    private byte[] readHeader(File target) {
        return FileUtils.readBytes(target, 0L, headerLength);
    }

    private BackupHeader parseHeader(File target) {
        byte[] bytes = readHeader(target);
        // Anything shorter than headerLength, such as an empty file, yields null.
        if (bytes != null && bytes.length == headerLength) {
            String header = new String(bytes);
            if (header.startsWith(headerPrefix)) {
                return new BackupHeader(header);
            }
        }
        return null;
    }

    private boolean isValidHeader(BackupHeader header) {
        if (header == null) {
            return false;
        }
        // A uid of two characters or fewer, including the logged-out 0, counts as having no owner,
        // so that backup restores for any user; otherwise the stored uid must equal the current
        // one.
        if (!header.hasUid()) {
            return true;
        }
        String uid = currentUid();
        return header.getUid().equals(uid);
    }

    private boolean restoreFiles(List<File> files, File spFile) {
        File dbFile = context.getDatabasePath("wm_cal.db");
        File tmpFile = new File(context.getFilesDir().getParent(), "shared_prefs/sp_temp.xml");

        // Moving the extracted file into shared_prefs as sp_temp.xml lets getSharedPreferences
        // open it by name for importPreferences.
        boolean ok = spFile.renameTo(tmpFile);
        if (!ok) {
            return false;
        }
        final SharedPreferences tempSP = context.getSharedPreferences("sp_temp", Context.MODE_PRIVATE);
        ok = WMApplication.getInstance().getSidStore().importPreferences(tempSP);
        // From API 24, deleteSharedPreferences removes both the file and its cached instance;
        // earlier versions can only delete the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("sp_temp");
        } else {
            tmpFile.delete();
        }

        // Database files are copied only after the preferences import succeeds.
        if (!ok) {
            return false;
        }
        // Copying stops at the first failure, and the outcome of the last attempted copy becomes
        // the return value.
        for (File file : files) {
            ok = FileUtils.copyFile(file, new File(dbFile.getParentFile(), file.getName()));
            if (!ok) {
                break;
            }
        }

        // Extracted database files are removed whether or not every copy succeeded.
        for (File file : files) {
            file.delete();
        }
        return ok;
    }

    public String getBackupDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupRoot;
    }

    public String getUserBackupDir() {
        return getBackupDir() + currentUid() + "/";
    }

    /** The signed-in user's id, "0" when logged out: the header's uid and the user's backup folder. */
    private static String currentUid() {
        String uid = WMApplication.getInstance().getAppConfig().getUserId();
        return TextUtils.isEmpty(uid) ? "0" : uid;
    }

    private void saveLastInfo(BackupRecord info) {
        lastInfoStore.saveLastInfo(info);
    }

    public BackupRecord getLastInfo() {
        return lastInfoStore.loadLastInfo();
    }

    public List<File> getBackupFiles() {
        String dirPath = getUserBackupDir();
        File targetDir = new File(dirPath);
        // Returns null, not an empty list, when the folder is missing or holds no matching file.
        if (!targetDir.exists()) {
            return null;
        }
        File[] files = targetDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches manual and automatic backups alike, since both end in .bak.
                return name.startsWith("wmcal") && name.endsWith(".bak");
            }
        });
        if (files != null && files.length > 0) {
            // Arrays.asList is fixed-size but can be sorted in place; the list is ordered newest
            // first by modification time.
            List<File> fileList = Arrays.asList(files);
            if (fileList.size() > 1) {
                Collections.sort(fileList, new BackupFileTimeComparator());
            }
            return fileList;
        }
        return null;
    }

    public List<File> getAutoBackupFiles() {
        String dirPath = getUserBackupDir();
        File targetDir = new File(dirPath);
        // Follows the same null rules and newest-first order as getBackupFiles, but only for names
        // ending in _auto.bak.
        if (!targetDir.exists()) {
            return null;
        }
        File[] files = targetDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("wmcal") && name.endsWith("_auto.bak");
            }
        });
        if (files != null && files.length > 0) {
            List<File> fileList = Arrays.asList(files);
            if (fileList.size() > 1) {
                Collections.sort(fileList, new BackupFileTimeComparator());
            }
            return fileList;
        }
        return null;
    }

    public void deleteOldAutoBackups() {
        List<File> autoBackupFiles = getAutoBackupFiles();
        // Because the list runs newest first, the last element is the oldest; only one file goes
        // per call, so a folder holding nine shrinks only to eight.
        if (autoBackupFiles != null && autoBackupFiles.size() >= 7) {
            File file = autoBackupFiles.get(autoBackupFiles.size() - 1);
            file.delete();
        }
    }

}
