/*
 * Result type that adds one DataBean describing a found user to the fields inherited from
 * ApiResult. Only the DataBean is Parcelable, so it can be put in a Parcel on its own. Its
 * writeToParcel and Parcel constructor must handle the six strings in the same order.
 */
package cn.cynevik.calendar.android.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.api.ApiResult;

public class ContactsSearchStrangerUserResult extends ApiResult {

    /**
     * Null until set, either through setData or by whatever fills the object from a response.
     * Callers should check it before use.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Six String fields with plain accessors, plus the Parcelable plumbing. All fields are
     * Strings, so any of them may be null.
     */
    public static class DataBean implements Parcelable {

        private String wm_id;
        private String avatar_url;
        private String user_name;
        private String alias;
        /**
         * Both block flags are kept as Strings, not booleans, so their text is passed through
         * unchanged.
         */
        private String block_user_invitation;
        private String block_user_request;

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

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setWm_id(String wm_id) {
            this.wm_id = wm_id;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the bean holds only Strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order is wm_id, avatar_url, user_name, alias, block_user_invitation,
            // block_user_request. Reordering or adding a field here without doing the same in the
            // Parcel constructor shifts every later value into the wrong field.
            parcel.writeString(wm_id);
            parcel.writeString(avatar_url);
            parcel.writeString(user_name);
            parcel.writeString(alias);
            parcel.writeString(block_user_invitation);
            parcel.writeString(block_user_request);
        }

        /**
         * A no-argument constructor leaves all six fields null until setters run.
         */
        public DataBean() {
        }

        /**
         * Reads the strings back in exactly the order writeToParcel wrote them. Parcel.readString
         * returns null for a null that was written, so null fields survive the round trip.
         */
        protected DataBean(Parcel in) {
            this.wm_id = in.readString();
            this.avatar_url = in.readString();
            this.user_name = in.readString();
            this.alias = in.readString();
            this.block_user_invitation = in.readString();
            this.block_user_request = in.readString();
        }

        /**
         * Android uses this static CREATOR to rebuild DataBean instances from a Parcel. Without
         * it, a Parcelable cannot be read back.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Allocates an array of nulls of the requested size. The elements are filled in by
                // the caller.
                return new DataBean[size];
            }
        };


    }
}
