/*
 * Carries three ids for accepting a copy: an int user id and the long copy and message ids, all
 * set by the constructor and replaceable through setters.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestAcceptCopyNote {
    /**
     * user_id is an int here, unlike the String ids used by several other request types in this
     * package.
     */
    private int user_id;
    private long copy_id;
    private long msg_id;

    public MsgRequestAcceptCopyNote(int user_id, long copy_id, long msg_id) {
        this.user_id = user_id;
        this.copy_id = copy_id;
        this.msg_id = msg_id;
    }

    public long getCopy_id() {
        return copy_id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setCopy_id(long copy_id) {
        this.copy_id = copy_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
