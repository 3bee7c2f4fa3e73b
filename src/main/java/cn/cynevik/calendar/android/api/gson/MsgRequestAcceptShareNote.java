/*
 * Request body for accepting a share, holding one int user id, a String share id, and the long
 * note and message ids. All four come through the constructor and can be replaced by setters.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestAcceptShareNote {
    private int user_id;
    private String share_id;
    private long note_id;
    private long msg_id;

    /**
     * The parameter types (int, String, long, long) keep the share id apart from the numeric ids.
     * Swapping note_id and msg_id still compiles, though, and is not caught.
     */
    public MsgRequestAcceptShareNote(int user_id, String share_id, long note_id, long msg_id) {
        this.user_id = user_id;
        this.share_id = share_id;
        this.note_id = note_id;
        this.msg_id = msg_id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public long getNote_id() {
        return note_id;
    }

    public String getShare_id() {
        return share_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setNote_id(long note_id) {
        this.note_id = note_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
