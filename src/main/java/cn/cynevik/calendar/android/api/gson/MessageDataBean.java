/*
 * Plain holder for one message record, with identifiers, content, read, recall and deletion flags,
 * and timestamps. Unlike the result classes it does not extend ApiResult, so it is a standalone
 * bean that other types can hold. There is no constructor, so every field starts at its default (0
 * or null) until set.
 */
package cn.cynevik.calendar.android.api.gson;

public class MessageDataBean {
    /**
     * msg_id, history_id and modify_id are longs, so values past the int range fit.
     */
    private long msg_id;
    /**
     * The channel is named by a String id, with its kind given separately as an int channel_type.
     */
    private String channel_id;
    private int channel_type;
    private String content;
    /**
     * An int count of seconds, stored unchecked. Zero or negative values are kept as given.
     */
    private int expired_seconds;
    /**
     * sender_id, receiver_id and owner_id are Strings here, while the request bodies in this
     * package use an int owner_id.
     */
    private String sender_id;
    private String receiver_id;
    private String owner_id;
    private long history_id;
    private long modify_id;
    /**
     * A free-form String that this class does not parse.
     */
    private String props;
    /**
     * An int with no meaning assigned in this class. It is stored and returned unchanged.
     */
    private int type;
    /**
     * is_read, is_recalled and is_deleted are int flags rather than booleans, so any int is
     * accepted.
     */
    private int is_read;
    private int is_recalled;
    private long created_on;
    private long updated_on;
    private long modify_on;
    private int is_deleted;
    /**
     * A long here, whereas the preference record keeps deleted_on as an int.
     */
    private long deleted_on;

    public String getChannel_id() {
        return channel_id;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_on() {
        return created_on;
    }

    public long getDeleted_on() {
        return deleted_on;
    }

    public int getExpired_seconds() {
        return expired_seconds;
    }

    public long getHistory_id() {
        return history_id;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getIs_recalled() {
        return is_recalled;
    }

    public long getModify_id() {
        return modify_id;
    }

    public long getModify_on() {
        return modify_on;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public String getProps() {
        return props;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public int getType() {
        return type;
    }

    public long getUpdated_on() {
        return updated_on;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }

    public void setDeleted_on(long deleted_on) {
        this.deleted_on = deleted_on;
    }

    public void setExpired_seconds(int expired_seconds) {
        this.expired_seconds = expired_seconds;
    }

    public void setHistory_id(long history_id) {
        this.history_id = history_id;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setIs_recalled(int is_recalled) {
        this.is_recalled = is_recalled;
    }

    public void setModify_id(long modify_id) {
        this.modify_id = modify_id;
    }

    public void setModify_on(long modify_on) {
        this.modify_on = modify_on;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_on(long updated_on) {
        this.updated_on = updated_on;
    }
}
