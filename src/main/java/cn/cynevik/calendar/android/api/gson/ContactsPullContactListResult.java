/*
 * Holds a parsed API reply whose data payload lists contacts. Each contact has ids, a user_type,
 * blocked and deleted flags, timestamps, an alias, username, avatar and wm_id, plus six pinyin
 * strings for the username and alias. Gson fills every field from the JSON key of the same name,
 * so key spellings and field names must stay identical. No field is derived from another here.
 */
package cn.cynevik.calendar.android.api.gson;

import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

public class ContactsPullContactListResult extends ApiResult {

    /**
     * Null when the JSON lacks the data key; an empty array gives an empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One contact row; keys missing from the JSON leave numeric fields at 0 and strings at null.
     */
    public static class DataBean {
        private long contact_id;
        private int owner_id;
        /**
         * A String here, while the other contact result classes declare user_id as int. For a
         * String field, Gson turns a JSON number into its decimal text, so comparing it with an
         * int id needs a conversion first.
         */
        private String user_id;
        /**
         * An int code passed through as sent; this class gives it no meaning.
         */
        private int user_type;
        private long created_on;
        private long updated_on;
        private long modify_id;
        private long modify_on;
        /**
         * is_deleted and is_blocked are kept as sent; flagged entries are not filtered out here,
         * so list consumers must check them.
         */
        private int is_deleted;
        private long deleted_on;
        private int is_blocked;
        private String alias;
        private String username;
        /**
         * Like the other strings, avatar is null when the key is absent; check it before loading
         * it.
         */
        private String avatar;
        /**
         * The same kind of String key that ContactsRequestAddBlacklist and
         * ContactsRequestAddContact send.
         */
        private String wm_id;

        /**
         * The pinyin strings are stored exactly as received; changing username or alias through a
         * setter does not update them.
         */
        private String username_pinyin_full;
        private String username_pinyin_short;
        private String username_pinyin_initial;
        private String alias_pinyin_full;
        private String alias_pinyin_short;
        private String alias_pinyin_initial;

        /**
         * Gson sets the fields directly, not through these accessors, so logic added to a getter
         * or setter would not run during parsing.
         */
        public String getAlias() {
            return alias;
        }

        public String getAlias_pinyin_full() {
            return alias_pinyin_full;
        }

        public String getAlias_pinyin_initial() {
            return alias_pinyin_initial;
        }

        public String getAlias_pinyin_short() {
            return alias_pinyin_short;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getContact_id() {
            return contact_id;
        }

        public long getCreated_on() {
            return created_on;
        }

        public long getDeleted_on() {
            return deleted_on;
        }

        public int getIs_blocked() {
            return is_blocked;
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

        public String getUser_id() {
            return user_id;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getUsername() {
            return username;
        }

        public String getUsername_pinyin_full() {
            return username_pinyin_full;
        }

        public String getUsername_pinyin_initial() {
            return username_pinyin_initial;
        }

        public String getUsername_pinyin_short() {
            return username_pinyin_short;
        }

        public String getWm_id() {
            return wm_id;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setAlias_pinyin_full(String alias_pinyin_full) {
            this.alias_pinyin_full = alias_pinyin_full;
        }

        public void setAlias_pinyin_initial(String alias_pinyin_initial) {
            this.alias_pinyin_initial = alias_pinyin_initial;
        }

        public void setAlias_pinyin_short(String alias_pinyin_short) {
            this.alias_pinyin_short = alias_pinyin_short;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setContact_id(long contact_id) {
            this.contact_id = contact_id;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setDeleted_on(long deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setIs_blocked(int is_blocked) {
            this.is_blocked = is_blocked;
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

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setUsername_pinyin_full(String username_pinyin_full) {
            this.username_pinyin_full = username_pinyin_full;
        }

        public void setUsername_pinyin_initial(String username_pinyin_initial) {
            this.username_pinyin_initial = username_pinyin_initial;
        }

        public void setUsername_pinyin_short(String username_pinyin_short) {
            this.username_pinyin_short = username_pinyin_short;
        }

        public void setWm_id(String wm_id) {
            this.wm_id = wm_id;
        }
    }
}
