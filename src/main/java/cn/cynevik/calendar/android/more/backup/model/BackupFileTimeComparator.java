/*
 * Comparator that orders Files by their last-modified time, as used by BackupManager when sorting
 * backup listings.
 */
package cn.cynevik.calendar.android.more.backup.model;

import java.io.File;
import java.util.Comparator;

public class BackupFileTimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Files; any other type causes a ClassCastException.
        return compareByModifiedTime((File) o1, (File) o2);
    }

    // Newest file first.
    public int compareByModifiedTime(File o1, File o2) {
        long m1ms = o1.lastModified();
        long m2ms = o2.lastModified();
        return Long.compare(m2ms, m1ms);
    }

}
