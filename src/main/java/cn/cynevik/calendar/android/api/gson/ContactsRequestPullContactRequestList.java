/*
 * Holds the owner, modify_id marker and limit for pulling the contact-request list. The field
 * layout and constructor argument order match the other two pull bodies, so one call pattern fits
 * all three.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestPullContactRequestList {
    private int owner_id;

    /**
     * A long, while owner_id and limit are ints.
     */
    private long modify_id;

    /**
     * Stored unchecked, so the caller is responsible for any range it needs.
     */
    private int limit;

    public ContactsRequestPullContactRequestList(int owner_id, long modify_id, int limit) {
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
