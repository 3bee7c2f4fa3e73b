/*
 * Holds a search body made of an account string and the int owner number. The constructor takes
 * account first, then owner_id.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestSearchStrangerUser {
    /**
     * Stored exactly as given: no trimming, empty check or null check is applied.
     */
    private String account;
    private int owner_id;

    public ContactsRequestSearchStrangerUser(String account, int owner_id) {
        this.account = account;
        this.owner_id = owner_id;
    }

    public String getAccount() {
        return account;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }
}
