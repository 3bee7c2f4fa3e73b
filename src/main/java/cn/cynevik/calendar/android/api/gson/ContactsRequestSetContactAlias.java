/*
 * Holds an alias change: the owner, the new alias text and the long contact_id it applies to. The
 * constructor order is owner_id, alias, contact_id.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestSetContactAlias {
    private int owner_id;

    /**
     * Any String is kept, including empty or null. Whether those clear an alias is decided outside
     * this class.
     */
    private String alias;

    /**
     * A long, unlike the int owner_id.
     */
    private long contact_id;

    public ContactsRequestSetContactAlias(int owner_id, String alias, long contact_id) {
        this.owner_id = owner_id;
        this.alias = alias;
        this.contact_id = contact_id;
    }

    public String getAlias() {
        return alias;
    }

    public long getContact_id() {
        return contact_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setContact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }
}
