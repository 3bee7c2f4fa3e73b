/*
 * Pairs an owner_id with a wm_id string, the same kind of key ContactsGetStrangerInfoResult and
 * the contact lists expose; the constructor sets both.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestAddBlacklist {
    private int owner_id;
    private String wm_id;

    public ContactsRequestAddBlacklist(int owner_id, String wm_id) {
        this.owner_id = owner_id;
        this.wm_id = wm_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public String getWm_id() {
        return wm_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setWm_id(String wm_id) {
        this.wm_id = wm_id;
    }
}
