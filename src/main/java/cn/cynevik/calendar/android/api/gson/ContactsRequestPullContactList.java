/*
 * Holds the owner, modify_id marker and limit for pulling the contact list. It has the same three
 * fields and constructor order as the blacklist and contact-request pull bodies.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestPullContactList {
    private int owner_id;

    /**
     * A long, wider than the int owner_id and limit fields.
     */
    private long modify_id;

    /**
     * Any int is accepted, including zero or negative, because the class does no range check.
     */
    private int limit;

    public ContactsRequestPullContactList(int owner_id, long modify_id, int limit) {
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
