/*
 * Asks for one owner's dialog list, limited by modify_id and limit, all set in the constructor.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestPullDialogList {
    /**
     * owner_id is an int here, though MsgPullDialogListResult.DataBean returns owner_id as a
     * String.
     */
    private int owner_id;
    /**
     * modify_id can be copied from a DataBean row of an earlier reply, since both are longs with
     * the same name. limit is sent as given, with no bounds.
     */
    private long modify_id;
    private int limit;

    public MsgRequestPullDialogList(int owner_id, long modify_id, int limit) {
        this.owner_id = owner_id;
        this.modify_id = modify_id;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public long getModify_id() {
        return modify_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setModify_id(long modify_id) {
        this.modify_id = modify_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }
}
