/*
 * Holds a reject action: the owner, the long request_id being answered and a block_user_request
 * value. All three are set by the constructor, and each has its own setter.
 */
package cn.cynevik.calendar.android.api.gson;

public class ContactsRequestRejectContact {

    private int owner_id;

    /**
     * A long, unlike the int owner_id. This matches the long ids used elsewhere in these bodies.
     */
    private long request_id;

    /**
     * A String rather than a boolean, so whatever text the caller passes is kept as is. Null is
     * also accepted.
     */
    private String block_user_request;

    public ContactsRequestRejectContact(int owner_id, long request_id, String block_user_request) {
        this.owner_id = owner_id;
        this.request_id = request_id;
        this.block_user_request = block_user_request;
    }

    public String getBlock_user_request() {
        return block_user_request;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public long getRequest_id() {
        return request_id;
    }

    public void setBlock_user_request(String block_user_request) {
        this.block_user_request = block_user_request;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public void setRequest_id(long request_id) {
        this.request_id = request_id;
    }
}
