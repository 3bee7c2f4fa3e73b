/*
 * Names a String sender and a long message id for a recall.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestRecall {
    private String sender_id;
    /**
     * msg_id is a long, while sender_id is a String, like sender_id in MsgRequestSendMessage.
     */
    private long msg_id;

    public MsgRequestRecall(String sender_id, long msg_id) {
        this.sender_id = sender_id;
        this.msg_id = msg_id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }
}
