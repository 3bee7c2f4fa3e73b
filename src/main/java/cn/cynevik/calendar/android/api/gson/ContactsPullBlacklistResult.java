/*
 * Holds a parsed API reply whose data payload is a list of entries. Each entry describes one user
 * with a blacklist_id, owner and user ids, username, avatar, wm_id, alias, and created, updated,
 * modify and deletion fields. Gson fills the fields from JSON keys of the same names. The
 * accessors only copy values, so the class adds no sorting, filtering or defaults.
 */
package cn.cynevik.calendar.android.api.gson;

import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

public class ContactsPullBlacklistResult extends ApiResult {

    /**
     * Null when the JSON has no data key and empty for an empty array; callers must handle both
     * cases.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Missing keys leave 0 or null. is_deleted is an int as sent, so entries flagged as deleted
     * stay in the list, and callers decide whether to skip them.
     */
    public static class DataBean {
        private long blacklist_id;
        private int owner_id;
        private int user_id;
        /**
         * The key is username, not user_name as in ContactsGetStrangerInfoResult; Gson matches
         * names exactly.
         */
        private String username;
        private String avatar;
        private long created_on;
        private long updated_on;
        private long modify_id;
        private long modify_on;
        private int is_deleted;
        /**
         * A long here, unlike the int deleted_on in ContactsAddContactRequestResult, so values
         * beyond the int range still parse.
         */
        private long deleted_on;
        private String wm_id;
        private String alias;

        public String getAlias() {
            return alias;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getBlacklist_id() {
            return blacklist_id;
        }

        public long getCreated_on() {
            return created_on;
        }

        public long getDeleted_on() {
            return deleted_on;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public long getModify_id() {
            return modify_id;
        }

        public long getModify_on() {
            return modify_on;
        }

        public int getOwner_id() {
            return owner_id;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getWm_id() {
            return wm_id;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBlacklist_id(long blacklist_id) {
            this.blacklist_id = blacklist_id;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setDeleted_on(long deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setModify_id(long modify_id) {
            this.modify_id = modify_id;
        }

        public void setModify_on(long modify_on) {
            this.modify_on = modify_on;
        }

        public void setOwner_id(int owner_id) {
            this.owner_id = owner_id;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setWm_id(String wm_id) {
            this.wm_id = wm_id;
        }
    }
}
