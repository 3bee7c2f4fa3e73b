/*
 * Result type carrying the channel record returned after creating a channel. ApiResult supplies
 * the shared result fields, and DataBean holds the channel's names, counters, flags and
 * timestamps, each with a plain getter and setter.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class MsgCreateChannelResult extends ApiResult {
    /**
     * Null until set. Callers must check it before reading channel fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Sixteen fields, each paired with one getter and one setter of the matching name, with no
     * derived values.
     */
    public static class DataBean {
        /**
         * A String id, matching the String channel_id in MessageDataBean, so messages can be
         * matched to this channel by equal strings.
         */
        private String channel_id;
        private String display_name;
        /**
         * An int kind code, the same type as channel_type in MessageDataBean.
         */
        private int channel_type;
        /**
         * A String, like the sender and receiver ids in MessageDataBean.
         */
        private String creator_id;
        /**
         * An int, so counts beyond Integer.MAX_VALUE cannot be stored.
         */
        private int total_msg_count;
        /**
         * A long, like created_on, updated_on, deleted_on and modify_on below.
         */
        private long last_posted_on;

        /**
         * channel_name, display_name, purpose, avatar and header are free Strings. Any of them may
         * be null if never set.
         */
        private String channel_name;
        private String purpose;
        private String avatar;

        private String header;
        private long created_on;
        private long updated_on;
        private long deleted_on;
        /**
         * An int flag, not a boolean.
         */
        private int is_deleted;
        /**
         * A long marker of the same type as modify_id in the other records of this package.
         */
        private long modify_id;
        private long modify_on;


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

        public String getCreator_id() {
            return creator_id;
        }

        public long getDeleted_on() {
            return deleted_on;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getHeader() {
            return header;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public long getLast_posted_on() {
            return last_posted_on;
        }

        public long getModify_id() {
            return modify_id;
        }

        public long getModify_on() {
            return modify_on;
        }

        public String getPurpose() {
            return purpose;
        }

        public int getTotal_msg_count() {
            return total_msg_count;
        }

        public long getUpdated_on() {
            return updated_on;
        }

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

        public void setCreator_id(String creator_id) {
            this.creator_id = creator_id;
        }

        public void setDeleted_on(long deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setLast_posted_on(long last_posted_on) {
            this.last_posted_on = last_posted_on;
        }

        public void setModify_id(long modify_id) {
            this.modify_id = modify_id;
        }

        public void setModify_on(long modify_on) {
            this.modify_on = modify_on;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }

        public void setTotal_msg_count(int total_msg_count) {
            this.total_msg_count = total_msg_count;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }
    }

}
