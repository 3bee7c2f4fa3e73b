/*
 * Holds a string identifier for another user together with the int owner number of the caller.
 * There is no logic beyond storing and returning the two values.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestGetStrangerInfo {
    /**
     * Kept as a String here, unlike the int owner_id beside it.
     */
    private String wm_id;
    private int owner_id;

    public ContactsRequestGetStrangerInfo(String wm_id, int owner_id) {
        this.wm_id = wm_id;
        this.owner_id = owner_id;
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
