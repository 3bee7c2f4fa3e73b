/*
 * Bundles owner_id, wm_id, a message and an alias in one object, set through the constructor and
 * replaceable through setters. message and alias match the fields returned in
 * ContactsAddContactRequestResult.DataBean.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestAddContact {
    private int owner_id;
    private String wm_id;
    private String message;
    private String alias;

    /**
     * wm_id, message and alias are all Strings, so swapped arguments still compile; keep the order
     * owner_id, wm_id, message, alias.
     */
    public ContactsRequestAddContact(int owner_id, String wm_id, String message, String alias) {
        this.owner_id = owner_id;
        this.wm_id = wm_id;
        this.message = message;
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getMessage() {
        return message;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public String getWm_id() {
        return wm_id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setWm_id(String wm_id) {
        this.wm_id = wm_id;
    }
}
