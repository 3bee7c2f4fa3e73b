/*
 * Pairs an owner_id with a long request_id, the same type
 * ContactsPullContactRequestListResult.DataBean holds; the constructor sets both and the setters
 * can change them.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestAcceptContact {
    private int owner_id;
    private long request_id;

    public ContactsRequestAcceptContact(int owner_id, long request_id) {
        this.owner_id = owner_id;
        this.request_id = request_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public long getRequest_id() {
        return request_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setRequest_id(long request_id) {
        this.request_id = request_id;
    }
}
