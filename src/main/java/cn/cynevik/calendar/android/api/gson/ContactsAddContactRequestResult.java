/*
 * Holds a parsed API reply whose data payload describes one contact request: request, owner and
 * user ids, timestamps, a status code, an expiry, a message and an alias. Gson fills the fields by
 * reflection, matching JSON keys to field names except statusX, which is mapped from "status". The
 * getters and setters only copy values.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

import com.google.gson.annotations.SerializedName;

public class ContactsAddContactRequestResult extends ApiResult {

    /**
     * Null when the JSON has no data object; check it before reading any DataBean value.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Keys absent from the JSON leave their fields at 0 or null, so a zero id or timestamp can
     * mean the key was missing.
     */
    public static class DataBean {
        private long request_id;
        private int owner_id;
        private int user_id;
        private long created_on;
        private long updated_on;
        private long modify_id;
        private long modify_on;
        private int is_deleted;
        /**
         * Declared int, unlike the long timestamps around it; a JSON value beyond the int range
         * makes Gson throw, failing the whole parse.
         */
        private int deleted_on;
        /**
         * Binds the JSON key "status"; the Java field can be renamed freely, but this annotation
         * value must keep matching the JSON key.
         */
        @SerializedName("status")
        private int statusX;
        private long expired_on;
        private String message;
        private String alias;

        public String getAlias() {
            return alias;
        }

        public long getCreated_on() {
            return created_on;
        }

        public int getDeleted_on() {
            return deleted_on;
        }

        public long getExpired_on() {
            return expired_on;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public String getMessage() {
            return message;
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

        public long getRequest_id() {
            return request_id;
        }

        public int getStatusX() {
            return statusX;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setDeleted_on(int deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setExpired_on(long expired_on) {
            this.expired_on = expired_on;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setMessage(String message) {
            this.message = message;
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

        public void setRequest_id(long request_id) {
            this.request_id = request_id;
        }

        public void setStatusX(int statusX) {
            this.statusX = statusX;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }
}
