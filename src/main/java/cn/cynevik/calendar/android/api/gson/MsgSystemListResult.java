/*
 * Holds the decoded body of a system-message list response: a list of message records, each a
 * DataBean of ids, timestamps held as long, integer flags and text fields. Gson fills the fields
 * from JSON keys that match the field names. DataBean can also be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the same twenty fields
 * in the same order, and CREATOR ties the two together. NoteParseShareLinkResult also builds these
 * beans by hand through the public setters.
 */
package cn.cynevik.calendar.android.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import cn.cynevik.calendar.android.api.ApiResult;

/**
 * Adds only the data list to what ApiResult already carries; a caller reads it with getData after
 * Gson has built the object.
 */
public class MsgSystemListResult extends ApiResult {


    /**
     * Stays null when the response has no data key, since nothing here assigns a default; an empty
     * JSON array gives an empty list instead, so callers need to handle both.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One message record. Under Gson's default naming the field names double as JSON keys, so
     * renaming a field changes which key it reads unless a SerializedName is added.
     */
    public static class DataBean implements Parcelable {

        /**
         * Ids and timestamps are long, while the user, sender and flag fields are int; a JSON
         * number too large for int in those keys makes Gson fail the parse rather than widen the
         * value.
         */
        private long modify_id;
        private long modify_on;
        private int is_deleted;
        private long created_on;
        private long updated_on;
        private long deleted_on;
        private long msg_id;
        private int user_id;
        private String title;
        private String content;
        private int type;
        private String avatar;
        private int action;
        private String target_id;
        private int target_type;
        private int is_read;
        private String sender_name;
        private int sender_id;
        private int sender_type;
        private long expired_on;

        /**
         * An explicit no-arg constructor is needed because otherwise the Parcel constructor would
         * be the only one; transMsgBean in NoteParseShareLinkResult calls it and then fills fields
         * through setters.
         */
        public DataBean() {
        }

        @Override
        public int describeContents() {
            // Zero means the parceled form holds no file descriptors; every field here is a
            // primitive or a String.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.modify_id);
            dest.writeLong(this.modify_on);
            dest.writeInt(this.is_deleted);
            dest.writeLong(this.created_on);
            dest.writeLong(this.updated_on);
            dest.writeLong(this.deleted_on);
            dest.writeLong(this.msg_id);
            dest.writeInt(this.user_id);
            // writeString accepts null, so a missing title or other text field survives the round
            // trip as null.
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeInt(this.type);
            dest.writeString(this.avatar);
            dest.writeInt(this.action);
            dest.writeString(this.target_id);
            dest.writeInt(this.target_type);
            dest.writeInt(this.is_read);
            dest.writeString(this.sender_name);
            dest.writeInt(this.sender_id);
            dest.writeInt(this.sender_type);
            dest.writeLong(this.expired_on);
        }

        /**
         * Reads back in the order writeToParcel wrote. If a long were read where an int was
         * written, is_deleted and every field after it would take bytes from the wrong slot, so
         * the two lists must change together.
         */
        protected DataBean(Parcel in) {
            this.modify_id = in.readLong();
            this.modify_on = in.readLong();
            this.is_deleted = in.readInt();
            this.created_on = in.readLong();
            this.updated_on = in.readLong();
            this.deleted_on = in.readLong();
            this.msg_id = in.readLong();
            this.user_id = in.readInt();
            this.title = in.readString();
            this.content = in.readString();
            this.type = in.readInt();
            this.avatar = in.readString();
            this.action = in.readInt();
            this.target_id = in.readString();
            this.target_type = in.readInt();
            this.is_read = in.readInt();
            this.sender_name = in.readString();
            this.sender_id = in.readInt();
            this.sender_type = in.readInt();
            this.expired_on = in.readLong();
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild a DataBean from a Parcel;
         * createFromParcel hands the Parcel to the protected constructor.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of nulls of the requested size, used when a whole array of
                // beans is unparceled.
                return new DataBean[size];
            }
        };

        public int getAction() {
            return action;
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

        public long getDeleted_on() {
            return deleted_on;
        }

        public long getExpired_on() {
            return expired_on;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        /**
         * Flag values such as is_read and is_deleted come back as the raw int; no mapping to
         * boolean is done here.
         */
        public int getIs_read() {
            return is_read;
        }

        public long getModify_id() {
            return modify_id;
        }

        public long getModify_on() {
            return modify_on;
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

        public String getTarget_id() {
            return target_id;
        }

        public int getTarget_type() {
            return target_type;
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

        /**
         * Setters change this bean only; a Parcel already written keeps the values the bean had
         * when writeToParcel ran.
         */
        public void setAction(int action) {
            this.action = action;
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

        public void setDeleted_on(long deleted_on) {
            this.deleted_on = deleted_on;
        }

        public void setExpired_on(long expired_on) {
            this.expired_on = expired_on;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }

        public void setModify_id(long modify_id) {
            this.modify_id = modify_id;
        }

        public void setModify_on(long modify_on) {
            this.modify_on = modify_on;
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

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public void setTarget_type(int target_type) {
            this.target_type = target_type;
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
