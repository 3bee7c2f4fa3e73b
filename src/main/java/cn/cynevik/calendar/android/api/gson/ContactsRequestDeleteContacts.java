/*
 * Holds an owner number and one string of contact identifiers. Both are set together in the
 * constructor and can be replaced one at a time through the setters.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestDeleteContacts {

    private int owner_id;

    /**
     * A single String, not a list. Any joining of several identifiers into it happens before the
     * constructor is called.
     */
    private String contact_ids;

    public ContactsRequestDeleteContacts(int owner_id, String contact_ids) {
        this.owner_id = owner_id;
        this.contact_ids = contact_ids;
    }

    public String getContact_ids() {
        return contact_ids;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setContact_ids(String contact_ids) {
        this.contact_ids = contact_ids;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }
}
