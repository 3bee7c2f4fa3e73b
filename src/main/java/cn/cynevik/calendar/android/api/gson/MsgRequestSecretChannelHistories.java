/*
 * Asks for one channel's histories for an owner, with a long modify_id and an int limit. Fields
 * and constructor order match MsgRequestPullHistoryList exactly, so the two are built the same
 * way.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestSecretChannelHistories {

    private String channel_id;
    private String owner_id;
    private long modify_id;
    private int limit;

    /**
     * Both leading parameters are Strings, so channel and owner can be swapped without a compile
     * error. limit is not checked, so 0 or a negative number is sent unchanged.
     */
    public MsgRequestSecretChannelHistories(String channel_id, String owner_id, long modify_id, int limit) {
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
