/*
 * Wraps the file produced by a successful backup.
 */
package cn.cynevik.calendar.android.more.backup.model;

import java.io.File;

public class BackupResult {

    private File file;

    public BackupResult(File file) {
        this.file = file;
    }

}
