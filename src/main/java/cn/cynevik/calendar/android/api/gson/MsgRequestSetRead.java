/*
 * Marks a message read for one owner, holding the owner id as a String and the message id as a
 * long.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestSetRead {
    private String owner_id;
    /**
     * Each request covers exactly one msg_id, so marking several messages takes several requests.
     */
    private long msg_id;

    public MsgRequestSetRead(String owner_id, long msg_id) {
        this.owner_id = owner_id;
        this.msg_id = msg_id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }
}
