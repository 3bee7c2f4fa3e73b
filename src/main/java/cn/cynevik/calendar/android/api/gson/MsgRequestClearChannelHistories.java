/*
 * Holds the owner and the channel whose histories are to be cleared; both ids are Strings and both
 * arrive through the constructor.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestClearChannelHistories {
    private String owner_id;
    private String channel_id;

    /**
     * Takes the owner first and the channel second, the reverse of MsgRequestPullHistoryList's
     * constructor. Both are Strings, so a swap compiles.
     */
    public MsgRequestClearChannelHistories(String owner_id, String channel_id) {
        this.owner_id = owner_id;
        this.channel_id = channel_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }
}
