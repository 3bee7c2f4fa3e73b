/*
 * Names an owner and the histories to delete under it, both as Strings.
 */
package cn.cynevik.calendar.android.api.gson;

public class MsgRequestDeleteHistories {
    private String owner_id;
    /**
     * history_ids is a single String that may carry several ids. Nothing here splits or checks it,
     * so the caller decides how the ids are joined.
     */
    private String history_ids;

    public MsgRequestDeleteHistories(String owner_id, String history_ids) {
        this.owner_id = owner_id;
        this.history_ids = history_ids;
    }

    public String getHistory_ids() {
        return history_ids;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setHistory_ids(String history_ids) {
        this.history_ids = history_ids;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }
}
