/*
 * Holds the decoded body of a note share-member response: ApiResult's fields plus a DataBean with
 * a member count, a member limit, a url and a list of MembersBean entries. Gson fills each level
 * from JSON keys that match the field names, except statusX, which reads the key status. Each
 * MembersBean also keeps a checked flag that exists only on the client and is set through
 * setChecked.
 */
package cn.cynevik.calendar.android.api.gson;

import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

import com.google.gson.annotations.SerializedName;

public class NoteGetShareMemberListResult extends ApiResult {


    /**
     * Null when the response has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Count and limit are stored as sent. For example, a payload with member_count 3 and two
         * entries in members gives getMember_count 3 and getMembers().size() 2, since neither
         * value is derived from the other.
         */
        private int member_count;
        private int member_limit;
        private String url;
        /**
         * Null when the key is absent and empty for an empty JSON array; getMembers returns this
         * same list, so changes made through it affect this bean.
         */
        private List<MembersBean> members;

        public int getMember_count() {
            return member_count;
        }

        public int getMember_limit() {
            return member_limit;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        public String getUrl() {
            return url;
        }

        public void setMember_count(int member_count) {
            this.member_count = member_count;
        }

        public void setMember_limit(int member_limit) {
            this.member_limit = member_limit;
        }

        public void setMembers(List<MembersBean> members) {
            this.members = members;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * One share member. Its is_deleted, is_owner and share_permission values are kept as raw
         * ints with no conversion.
         */
        public static class MembersBean {

            private long note_id;
            private int user_id;
            private String share_id;
            private int share_permission;
            private int share_owner_id;
            /**
             * Gson reads and writes this field under the JSON key status instead of its own name,
             * so renaming the field does not change the key.
             */
            @SerializedName("status")
            private int statusX;
            private int is_deleted;
            private int deleted_on;
            private int is_owner;
            private String wm_id;
            private String username;
            private String avatar_url;
            private long created_on;
            private long updated_on;
            /**
             * transient makes Gson skip this field both when reading and when writing JSON, so it
             * starts false on every freshly parsed member and changes only through setChecked.
             */
            private transient boolean checked = false;

            public String getAvatar_url() {
                return avatar_url;
            }

            public long getCreated_on() {
                return created_on;
            }

            public int getDeleted_on() {
                return deleted_on;
            }

            public int getIs_deleted() {
                return is_deleted;
            }

            public int getIs_owner() {
                return is_owner;
            }

            public long getNote_id() {
                return note_id;
            }

            public String getShare_id() {
                return share_id;
            }

            public int getShare_owner_id() {
                return share_owner_id;
            }

            public int getShare_permission() {
                return share_permission;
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

            public String getUsername() {
                return username;
            }

            public String getWm_id() {
                return wm_id;
            }

            /**
             * Returns local state only; it never reflects anything the server sent.
             */
            public boolean isChecked() {
                return checked;
            }

            public void setAvatar_url(String avatar_url) {
                this.avatar_url = avatar_url;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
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

            public void setIs_owner(int is_owner) {
                this.is_owner = is_owner;
            }

            public void setNote_id(long note_id) {
                this.note_id = note_id;
            }

            public void setShare_id(String share_id) {
                this.share_id = share_id;
            }

            public void setShare_owner_id(int share_owner_id) {
                this.share_owner_id = share_owner_id;
            }

            public void setShare_permission(int share_permission) {
                this.share_permission = share_permission;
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

            public void setUsername(String username) {
                this.username = username;
            }

            public void setWm_id(String wm_id) {
                this.wm_id = wm_id;
            }
        }
    }
}
