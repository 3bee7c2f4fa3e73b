/*
 * Holds the decoded body of a share-link parse response: ApiResult's fields plus one DataBean
 * describing a message, with sender data, a target id, an owner flag, an expiry and a status code.
 * Gson fills the bean and reads statusX from the key status. transMsgBean turns the bean into a
 * MsgSystemListResult.DataBean, so the parsed link can be handled with the same type the
 * system-message list uses.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

import com.google.gson.annotations.SerializedName;

public class NoteParseShareLinkResult extends ApiResult {


    /**
     * Null when the response has no data object, so a caller checks it before calling
     * transMsgBean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private long created_on;
        private long updated_on;
        private long msg_id;
        private int user_id;
        private String title;
        private String content;
        private int type;
        private String target_id;
        private String sender_name;
        private int sender_id;
        private int sender_type;
        private String avatar;
        private int is_owner;
        private long expired_on;
        /**
         * Maps the JSON key status onto statusX; without the annotation Gson would look for a key
         * named statusX.
         */
        @SerializedName("status")
        private int statusX;

        /**
         * Builds a new MsgSystemListResult.DataBean on each call and copies thirteen values into
         * it through getters and setters. is_owner and statusX have no counterpart and are
         * dropped. The target's modify_id, modify_on, is_deleted, deleted_on, action, target_type
         * and is_read stay at 0, so the result has is_read 0 and is_deleted 0. String fields share
         * the same String objects, and a later setter call on either bean does not affect the
         * other.
         */
        public MsgSystemListResult.DataBean transMsgBean() {
            MsgSystemListResult.DataBean bean = new MsgSystemListResult.DataBean();
            bean.setMsg_id(getMsg_id());
            bean.setUser_id(getUser_id());
            bean.setTitle(getTitle());
            bean.setContent(getContent());
            bean.setType(getType());
            bean.setAvatar(getAvatar());
            bean.setTarget_id(getTarget_id());
            bean.setSender_name(getSender_name());
            bean.setSender_id(getSender_id());
            bean.setSender_type(getSender_type());
            bean.setCreated_on(getCreated_on());
            bean.setUpdated_on(getUpdated_on());
            bean.setExpired_on(getExpired_on());
            return bean;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public long getCreated_on() {
            return created_on;
        }

        public long getExpired_on() {
            return expired_on;
        }

        /**
         * Readable only through this getter, because transMsgBean does not carry the value over.
         */
        public int getIs_owner() {
            return is_owner;
        }

        public long getMsg_id() {
            return msg_id;
        }

        public int getSender_id() {
            return sender_id;
        }

        public String getSender_name() {
            return sender_name;
        }

        public int getSender_type() {
            return sender_type;
        }

        public int getStatusX() {
            return statusX;
        }

        public String getTarget_id() {
            return target_id;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public long getUpdated_on() {
            return updated_on;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_on(long created_on) {
            this.created_on = created_on;
        }

        public void setExpired_on(long expired_on) {
            this.expired_on = expired_on;
        }

        public void setIs_owner(int is_owner) {
            this.is_owner = is_owner;
        }

        public void setMsg_id(long msg_id) {
            this.msg_id = msg_id;
        }

        public void setSender_id(int sender_id) {
            this.sender_id = sender_id;
        }

        public void setSender_name(String sender_name) {
            this.sender_name = sender_name;
        }

        public void setSender_type(int sender_type) {
            this.sender_type = sender_type;
        }

        public void setStatusX(int statusX) {
            this.statusX = statusX;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUpdated_on(long updated_on) {
            this.updated_on = updated_on;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }
}
