/*
 * The version-check response. Gson fills data from the JSON, and hasNewVersion compares its
 * version code with the running one. DataBean is Parcelable, so the update details can be passed
 * in a Bundle or an Intent.
 */
package cn.cynevik.calendar.android.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cynevik.calendar.android.base.response.ApiResponse;

public class AppVersionInfo extends ApiResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * True only when data is present and its version code is positive and above the caller's.
     * Server 120 against current 118 gives true, and 118 against 118 gives false. A missing
     * version_code is left at 0 and always gives false.
     */
    public boolean hasNewVersion(int currentVersionCode) {
        return data != null
                && data.getVersion_code() > 0
                && data.getVersion_code() > currentVersionCode;
    }

    /**
     * Update details; the field names match the JSON keys, so Gson binds them without annotations.
     */
    public static class DataBean implements Parcelable {

        private String download_url;
        /**
         * Read as a flag by isForced: only 1 means the update is forced, and any other value means
         * it is optional.
         */
        private int force;
        private String market_url;
        private int size;
        private int update_time;
        private int version_code;
        private String version_desc;
        private String version_name;

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }

        /** The update must be installed: force is 1. */
        public boolean isForced() {
            return force == 1;
        }

        public String getMarket_url() {
            return market_url;
        }

        public void setMarket_url(String market_url) {
            this.market_url = market_url;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(int update_time) {
            this.update_time = update_time;
        }

        public int getVersion_code() {
            return version_code;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        public String getVersion_desc() {
            return version_desc;
        }

        public void setVersion_desc(String version_desc) {
            this.version_desc = version_desc;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * Writes the fields in a fixed order that the Parcel constructor reads back. A new field
         * must be added at the same place in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.download_url);
            dest.writeInt(this.force);
            dest.writeString(this.market_url);
            dest.writeInt(this.size);
            dest.writeInt(this.update_time);
            dest.writeInt(this.version_code);
            dest.writeString(this.version_desc);
            dest.writeString(this.version_name);
        }

        public DataBean() {
        }

        /**
         * Reads in exactly the writeToParcel order, with strings and ints interleaved. Any
         * mismatch would shift every later value into the wrong field.
         */
        protected DataBean(Parcel in) {
            this.download_url = in.readString();
            this.force = in.readInt();
            this.market_url = in.readString();
            this.size = in.readInt();
            this.update_time = in.readInt();
            this.version_code = in.readInt();
            this.version_desc = in.readString();
            this.version_name = in.readString();
        }

        /**
         * Required by the Parcelable contract to rebuild DataBean instances and arrays from a
         * Parcel.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
