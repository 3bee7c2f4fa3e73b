/*
 * Checked exception that carries a short message describing why a backup or restore failed.
 */
package cn.cynevik.calendar.android.more.backup;

public class BackupException extends Exception {

    public BackupException(String error) {
        super(error);
    }

}
