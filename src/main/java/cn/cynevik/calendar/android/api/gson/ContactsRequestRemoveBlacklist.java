/*
 * Holds the owner number and the String wm_id of the user to take off the blacklist. The class
 * does nothing beyond storing the two values.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestRemoveBlacklist {

    private int owner_id;
    /**
     * A String identifier, the same type used for wm_id in the stranger-info and preference
     * bodies.
     */
    private String wm_id;

    public ContactsRequestRemoveBlacklist(int owner_id, String wm_id) {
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
