/*
 * Asks for the histories of one channel and owner, with a long modify_id and an int limit. It has
 * the same four fields in the same constructor order as MsgRequestSecretChannelHistories.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestPullHistoryList {

    private String channel_id;
    private String owner_id;
    private long modify_id;
    private int limit;

    /**
     * channel_id comes before owner_id, and both are Strings, so swapping them compiles.
     * MsgRequestClearChannelHistories takes the same two ids in the opposite order.
     */
    public MsgRequestPullHistoryList(String channel_id, String owner_id, long modify_id, int limit) {
        this.channel_id = channel_id;
        this.owner_id = owner_id;
        this.modify_id = modify_id;
        this.limit = limit;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getLimit() {
        return limit;
    }

    public long getModify_id() {
        return modify_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setModify_id(long modify_id) {
        this.modify_id = modify_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }
}
