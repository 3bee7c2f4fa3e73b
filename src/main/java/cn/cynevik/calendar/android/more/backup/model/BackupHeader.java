/*
 * Splits a backup header on its slashes into four parts: prefix, type letter, uid and zero
 * padding.
 */
package cn.cynevik.calendar.android.more.backup.model;

public class BackupHeader {

    private String magic;
    private String type;
    private String uid;
    private String padding;
    private String raw;

    public BackupHeader(String bakHeader) {
        this.raw = bakHeader;
        String[] tmp = bakHeader.split("/");
        magic = tmp[0];
        type = tmp[1];
        uid = tmp[2];
        padding = tmp[3];
    }

    public String getUid() {
        return uid;
    }

    /**
     * Uids of one or two characters, such as the logged-out 0, count as absent.
     */
    public boolean hasUid() {
        return uid != null && uid.length() > 2;
    }

}
