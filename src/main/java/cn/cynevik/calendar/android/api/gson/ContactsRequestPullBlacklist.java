/*
 * Holds the three values of a paged blacklist pull: the owner, a modify_id marker and a limit. The
 * constructor takes them in that order, and the setters change any one of them afterwards.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestPullBlacklist {

    private int owner_id;

    /**
     * A long, so it can carry values past the int range used for owner_id and limit.
     */
    private long modify_id;

    /**
     * Stored as given: zero or negative values are not rejected here.
     */
    private int limit;

    public ContactsRequestPullBlacklist(int owner_id, long modify_id, int limit) {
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
