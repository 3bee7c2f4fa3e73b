/*
 * Holds an owner number and one string of request identifiers. The constructor sets both fields,
 * and each setter replaces one field with no checks.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestDeleteContactRequests {
    private int owner_id;

    /**
     * Several identifiers share this one String. The class applies no separator or format, so the
     * caller must build it.
     */
    private String request_ids;

    public ContactsRequestDeleteContactRequests(int owner_id, String request_ids) {
        this.owner_id = owner_id;
        this.request_ids = request_ids;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public String getRequest_ids() {
        return request_ids;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setRequest_ids(String request_ids) {
        this.request_ids = request_ids;
    }
}
