/*
 * Sends one note into a channel, with an int owner id and user id, a long note id and a String
 * channel id.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestSendNote {
    private int owner_id;
    private long note_id;
    private String channel_id;
    private int user_id;

    /**
     * owner_id and user_id are both ints, so passing them in each other's places still compiles.
     * Callers must keep the order owner, note, channel, user.
     */
    public MsgRequestSendNote(int owner_id, long note_id, String channel_id, int user_id) {
        this.owner_id = owner_id;
        this.note_id = note_id;
        this.channel_id = channel_id;
        this.user_id = user_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public long getNote_id() {
        return note_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setNote_id(long note_id) {
        this.note_id = note_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
