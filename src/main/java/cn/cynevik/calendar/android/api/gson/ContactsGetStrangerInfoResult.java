/*
 * Holds a parsed API reply whose data payload describes one user by user_id, wm_id, user_name,
 * avatar_url and alias, plus two block_user_* values. Gson sets each field from the JSON key of
 * the same name, and the accessors only copy values.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class ContactsGetStrangerInfoResult extends ApiResult {

    /**
     * Null if the reply carries no data object.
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
         * Both block_user_* fields are Strings, so the JSON text is passed on as is; nothing here
         * turns it into a boolean.
         */
        private String block_user_request;
        private String block_user_invitation;
        /**
         * Stays 0 when the JSON omits the key, because Gson keeps the field's default.
         */
        private int user_id;
        private String wm_id;
        private String user_name;
        private String avatar_url;
        private String alias;

        public String getAlias() {
            return alias;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public String getBlock_user_invitation() {
            return block_user_invitation;
        }

        public String getBlock_user_request() {
            return block_user_request;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getWm_id() {
            return wm_id;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public void setBlock_user_invitation(String block_user_invitation) {
            this.block_user_invitation = block_user_invitation;
        }

        public void setBlock_user_request(String block_user_request) {
            this.block_user_request = block_user_request;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setWm_id(String wm_id) {
            this.wm_id = wm_id;
        }
    }
}
