/*
 * Shares one note in a channel. It holds the share owner, the user, the channel, the note and an
 * int permission code, all set through the constructor.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestShareNote {
    /**
     * share_owner_id and user_id are both ints and are the first two constructor parameters.
     * Swapping them compiles and puts the share under the wrong owner.
     */
    private int share_owner_id;
    private int user_id;
    private String channel_id;
    private long note_id;
    /**
     * share_permission is an int code with no range check, and its valid values are not defined in
     * this file.
     */
    private int share_permission;

    public MsgRequestShareNote(int share_owner_id, int user_id, String channel_id, long note_id, int share_permission) {
        this.share_owner_id = share_owner_id;
        this.user_id = user_id;
        this.channel_id = channel_id;
        this.note_id = note_id;
        this.share_permission = share_permission;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public long getNote_id() {
        return note_id;
    }

    public int getShare_owner_id() {
        return share_owner_id;
    }

    public int getShare_permission() {
        return share_permission;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setNote_id(long note_id) {
        this.note_id = note_id;
    }

    public void setShare_owner_id(int share_owner_id) {
        this.share_owner_id = share_owner_id;
    }

    public void setShare_permission(int share_permission) {
        this.share_permission = share_permission;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
