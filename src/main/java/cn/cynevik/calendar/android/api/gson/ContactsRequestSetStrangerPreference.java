/*
 * Holds one name/value preference that a user sets for the user named by wm_id. It uses user_id
 * where most of the other request bodies use owner_id.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestSetStrangerPreference {
    /**
     * An int, like owner_id in the sibling bodies, though it carries a different field name.
     */
    private int user_id;
    private String wm_id;
    /**
     * Name and value are both free Strings. The class neither restricts which names are allowed
     * nor parses the value.
     */
    private String name;
    private String value;

    public ContactsRequestSetStrangerPreference(int user_id, String wm_id, String name, String value) {
        this.user_id = user_id;
        this.wm_id = wm_id;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getValue() {
        return value;
    }

    public String getWm_id() {
        return wm_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWm_id(String wm_id) {
        this.wm_id = wm_id;
    }
}
