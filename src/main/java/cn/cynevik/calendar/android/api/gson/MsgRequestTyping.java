/*
 * Reports one sender typing in one channel and holds only those two String ids.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestTyping {
    private String sender_id;
    private String channel_id;

    /**
     * Both parameters are Strings, so they must be passed as sender then channel. That is the same
     * order MsgRequestSendMessage uses after its msg_uuid.
     */
    public MsgRequestTyping(String sender_id, String channel_id) {
        this.sender_id = sender_id;
        this.channel_id = channel_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }
}
