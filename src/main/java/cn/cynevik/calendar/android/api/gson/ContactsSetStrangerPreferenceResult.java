/*
 * Result type holding the stored preference record returned after setting one. It adds a DataBean
 * with identifiers, the name/value pair and timestamp and deletion fields to what ApiResult
 * provides.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class ContactsSetStrangerPreferenceResult extends ApiResult {
    /**
     * Null until set. Code reading the record must handle its absence.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Mirrors the preference record field by field. It has both owner_id and user_id, so the
     * record keeps the two separately.
     */
    public static class DataBean {
        /**
         * created_on, modify_on and updated_on are longs. deleted_on, by contrast, is an int.
         */
        private long created_on;
        /**
         * An int, while the other time-like fields are longs. A value beyond the int range cannot
         * be held here.
         */
        private int deleted_on;
        /**
         * An int flag rather than a boolean, so any int value is stored as received.
         */
        private int is_deleted;
        /**
         * A long marker of the same kind the pull request bodies send as modify_id.
         */
        private long modify_id;
        private long modify_on;
        private String name;
        private int owner_id;
        /**
         * A long identifier for this preference entry.
         */
        private long preference_id;
        private long updated_on;
        /**
         * The user the preference belongs to. It sits beside the separate owner_id field.
         */
        private int user_id;
        /**
         * Stored as a String, like the value sent in the set-preference body.
         */
        private String value;

        public long getCreated_on() {
            return created_on;
        }

        public int getDeleted_on() {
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

        public String getName() {
            return name;
        }

        public int getOwner_id() {
            return owner_id;
        }

        public long getPreference_id() {
            return preference_id;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getValue() {
            return value;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setDeleted_on(int deleted_on) {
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

        public void setName(String name) {
            this.name = name;
        }

        public void setOwner_id(int owner_id) {
            this.owner_id = owner_id;
        }

        public void setPreference_id(long preference_id) {
            this.preference_id = preference_id;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
