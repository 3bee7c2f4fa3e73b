/*
 * Holds one dialog-list reply: the inherited ApiResult part plus a list of DataBean rows, one per
 * dialog. Each row is a plain bag of values with a getter and a setter per field. Nothing is
 * computed here. Callers read the rows through the getters once the reply has been filled, either
 * through the setters or by a mapper that writes the private fields directly. Field names are in
 * snake case, so a mapper that works by field name sees them exactly as written here.
 */
package cn.cynevik.calendar.android.api.gson;

import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

public class MsgPullDialogListResult extends ApiResult {

    /**
     * Stays null until setData runs or the field is filled, so callers must check for null before
     * iterating; a null list and an empty list are different cases.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested type, so rows can be built without an enclosing MsgPullDialogListResult; the
     * outer class only refers to it through the data list.
     */
    public static class DataBean {

        /**
         * avatar, channel_id and channel_name are Strings that stay null when absent.
         */
        private String avatar;
        private String channel_id;
        private String channel_name;
        /**
         * channel_type, last_msg_type and user_type are int codes whose values are not defined in
         * this file; an unset one reads as 0.
         */
        private int channel_type;
        /**
         * created_on, deleted_on, last_viewed_on, modify_on and updated_on are plain longs whose
         * unit is not fixed here; each reads as 0 when absent.
         */
        private long created_on;
        private long deleted_on;
        /**
         * dialog_id is a long, the same type MsgRequestDeleteDialog takes, so a row's value can be
         * passed straight into that request.
         */
        private long dialog_id;
        /**
         * is_deleted and is_hide are ints rather than booleans, so callers compare them against
         * numbers; an unset row holds 0 in both.
         */
        private int is_deleted;
        private int is_hide;
        private String last_msg_content;
        private long last_msg_id;
        private int last_msg_type;
        private long last_viewed_on;
        /**
         * mention_count, msg_count, secret_count and undelivered_count are int counters with no
         * bounds check, so a negative value passes through unchanged.
         */
        private int mention_count;
        /**
         * modify_id has the same name and long type as the modify_id sent in
         * MsgRequestPullDialogList, so a caller can take it from a row and put it into the next
         * request.
         */
        private long modify_id;
        private long modify_on;
        private int msg_count;
        /**
         * owner_id and user_id are Strings here, while MsgRequestPullDialogList carries owner_id
         * as an int; moving a value between the two needs a conversion.
         */
        private String owner_id;
        /**
         * props is kept as one raw String, and any structure inside it is left to the caller to
         * parse.
         */
        private String props;
        private int secret_count;
        private int undelivered_count;
        private long updated_on;
        private String user_id;
        private int user_type;

        /**
         * Getters hand back the stored values directly. A caller holding a row therefore sees any
         * later setter change.
         */
        public String getAvatar() {
            return avatar;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public int getChannel_type() {
            return channel_type;
        }

        public long getCreated_on() {
            return created_on;
        }

        public long getDeleted_on() {
            return deleted_on;
        }

        public long getDialog_id() {
            return dialog_id;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public int getIs_hide() {
            return is_hide;
        }

        public String getLast_msg_content() {
            return last_msg_content;
        }

        public long getLast_msg_id() {
            return last_msg_id;
        }

        public int getLast_msg_type() {
            return last_msg_type;
        }

        public long getLast_viewed_on() {
            return last_viewed_on;
        }

        public int getMention_count() {
            return mention_count;
        }

        public long getModify_id() {
            return modify_id;
        }

        public long getModify_on() {
            return modify_on;
        }

        public int getMsg_count() {
            return msg_count;
        }

        public String getOwner_id() {
            return owner_id;
        }

        public String getProps() {
            return props;
        }

        public int getSecret_count() {
            return secret_count;
        }

        public int getUndelivered_count() {
            return undelivered_count;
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

        /**
         * Setters only assign. They accept null and any number, so any validation that is needed
         * has to happen in the caller.
         */
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public void setChannel_type(int channel_type) {
            this.channel_type = channel_type;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setDeleted_on(long deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setDialog_id(long dialog_id) {
            this.dialog_id = dialog_id;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setIs_hide(int is_hide) {
            this.is_hide = is_hide;
        }

        public void setLast_msg_content(String last_msg_content) {
            this.last_msg_content = last_msg_content;
        }

        public void setLast_msg_id(long last_msg_id) {
            this.last_msg_id = last_msg_id;
        }

        public void setLast_msg_type(int last_msg_type) {
            this.last_msg_type = last_msg_type;
        }

        public void setLast_viewed_on(long last_viewed_on) {
            this.last_viewed_on = last_viewed_on;
        }

        public void setMention_count(int mention_count) {
            this.mention_count = mention_count;
        }

        public void setModify_id(long modify_id) {
            this.modify_id = modify_id;
        }

        public void setModify_on(long modify_on) {
            this.modify_on = modify_on;
        }

        public void setMsg_count(int msg_count) {
            this.msg_count = msg_count;
        }

        public void setOwner_id(String owner_id) {
            this.owner_id = owner_id;
        }

        public void setProps(String props) {
            this.props = props;
        }

        public void setSecret_count(int secret_count) {
            this.secret_count = secret_count;
        }

        public void setUndelivered_count(int undelivered_count) {
            this.undelivered_count = undelivered_count;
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
    }
}
