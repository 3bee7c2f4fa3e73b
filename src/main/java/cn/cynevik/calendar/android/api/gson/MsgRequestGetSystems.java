/*
 * Asks for one int user's system messages, passing a long modify_id and an int limit; all three
 * come through the constructor.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestGetSystems {
    private int user_id;
    /**
     * modify_id is passed through untouched, and its meaning is settled by whatever receives the
     * request, not here.
     */
    private long modify_id;
    /**
     * limit is not range-checked, so 0 or a negative count is sent exactly as given.
     */
    private int limit;

    public MsgRequestGetSystems(int user_id, long modify_id, int limit) {
        this.user_id = user_id;
        this.modify_id = modify_id;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public long getModify_id() {
        return modify_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setModify_id(long modify_id) {
        this.modify_id = modify_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
