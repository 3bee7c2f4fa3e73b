/*
 * Forwards one message, given by its long msg_id, from a String sender to other recipients. The
 * recipients come as two id strings, one for contacts and one for dialogs. All four values arrive
 * through the constructor and stay replaceable through setters.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestForward {
    private String sender_id;
    private long msg_id;
    /**
     * contact_ids and dialog_ids each pack any number of ids into one String. Nothing here checks
     * their format or requires that either one is non-empty.
     */
    private String contact_ids;
    private String dialog_ids;

    /**
     * The two id-list Strings sit next to each other in the parameter list, so swapping them
     * compiles and sends the ids to the wrong kind of recipient.
     */
    public MsgRequestForward(String sender_id, long msg_id, String contact_ids, String dialog_ids) {
        this.sender_id = sender_id;
        this.msg_id = msg_id;
        this.contact_ids = contact_ids;
        this.dialog_ids = dialog_ids;
    }

    public String getContact_ids() {
        return contact_ids;
    }

    public String getDialog_ids() {
        return dialog_ids;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setContact_ids(String contact_ids) {
        this.contact_ids = contact_ids;
    }

    public void setDialog_ids(String dialog_ids) {
        this.dialog_ids = dialog_ids;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }
}
