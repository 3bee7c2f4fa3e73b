/*
 * Sends one message into a channel. It carries a caller-made msg_uuid, the sender, the channel,
 * the content text, an int type code and a props string. Every field comes from the constructor
 * and can be replaced through a setter before sending.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestSendMessage {
    /**
     * msg_uuid is supplied by the caller, not generated here, so nothing in this class prevents
     * reusing one value for two messages.
     */
    private String msg_uuid;
    private String sender_id;
    private String channel_id;
    private String content;
    /**
     * type is an int code and props a raw String. Neither is validated, and content may be any
     * String, including null.
     */
    private int type;
    private String props;

    /**
     * Five of the six parameters are Strings, so only their order (uuid, sender, channel, content,
     * then type and props) keeps them apart.
     */
    public MsgRequestSendMessage(String msg_uuid, String sender_id, String channel_id, String content, int type, String props) {
        this.msg_uuid = msg_uuid;
        this.sender_id = sender_id;
        this.channel_id = channel_id;
        this.content = content;
        this.type = type;
        this.props = props;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getContent() {
        return content;
    }

    public String getMsg_uuid() {
        return msg_uuid;
    }

    public String getProps() {
        return props;
    }

    public String getSender_id() {
        return sender_id;
    }

    public int getType() {
        return type;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsg_uuid(String msg_uuid) {
        this.msg_uuid = msg_uuid;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
