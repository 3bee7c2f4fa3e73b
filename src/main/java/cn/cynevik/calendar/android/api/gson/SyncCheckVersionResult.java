/*
 * Wraps the server's latest-release record and decides whether it is newer than the hard-coded
 * current version 2.2.6. DataBean holds the version, changelog, download URL and a forced flag,
 * and derives a file name from the version. It implements Parcelable, so it can be written to a
 * Parcel and rebuilt from one.
 */
package cn.cynevik.calendar.android.api.gson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cynevik.calendar.android.api.ApiResult;

public class SyncCheckVersionResult extends ApiResult {

    public static class DataBean implements Parcelable {

        private int forced_upgrade;
        private String latest_changelog;
        private String latest_url;
        private String latest_version;

        public DataBean() {
        }

        /**
         * For example, version 2.3.0 gives "cynevik_v2.3.0.apk". A null version gives
         * "cynevik_vnull.apk".
         */
        public String getApkName() {
            return "cynevik_v" + latest_version + ".apk";
        }

        public int getForced_upgrade() {
            return forced_upgrade;
        }

        public String getLatest_changelog() {
            return latest_changelog;
        }

        public String getLatest_url() {
            return latest_url;
        }

        public String getLatest_version() {
            return latest_version;
        }

        /**
         * Only 1 counts as forced. isForcedUpgrade on the outer class applies the same test and
         * also returns false when data is null.
         */
        public boolean isForced() {
            return forced_upgrade == 1;
        }

        public void setForced_upgrade(int forced_upgrade) {
            this.forced_upgrade = forced_upgrade;
        }

        public void setLatest_changelog(String latest_changelog) {
            this.latest_changelog = latest_changelog;
        }

        public void setLatest_url(String latest_url) {
            this.latest_url = latest_url;
        }

        public void setLatest_version(String latest_version) {
            this.latest_version = latest_version;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the int first, then version, changelog and URL. The Parcel constructor must read
         * in exactly this order, since Parcel values carry no names and a mismatch would put
         * strings into the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.forced_upgrade);
            dest.writeString(this.latest_version);
            dest.writeString(this.latest_changelog);
            dest.writeString(this.latest_url);
        }

        protected DataBean(Parcel in) {
            this.forced_upgrade = in.readInt();
            this.latest_version = in.readString();
            this.latest_changelog = in.readString();
            this.latest_url = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR to rebuild single beans and arrays of beans from
         * a Parcel.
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

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public boolean isForcedUpgrade() {
        return data != null && data.getForced_upgrade() == 1;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Compares the dot-separated numeric parts of the online version with 2.2.6, one position at a
     * time across the three parts of the current version, and stops at the first difference. For
     * example, 2.3.0 gives 2 = 2, then 3 > 2, so true; 2.2.5 gives 5 < 6, so false. Any exception
     * is caught and printed and leaves the result false, so 2.2 (no third part) or 2.x also
     * returns false.
     */
    public boolean hasNewVersion() {
        if (data == null || TextUtils.isEmpty(data.getLatest_version())) {
            return false;
        }

        if ("2.2.6".equals(data.getLatest_version())) {
            return false;
        }
        boolean result = false;
        try {
            String current = "2.2.6";
            String online = data.getLatest_version();

            String[] cs = current.split("\\.");
            String[] os = online.split("\\.");

            for (int i = 0; i < cs.length; i++) {
                Integer cInt = Integer.valueOf(cs[i]);
                Integer oInt = Integer.valueOf(os[i]);
                if (cInt.equals(oInt)) {
                    continue;
                }
                result = oInt > cInt;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
