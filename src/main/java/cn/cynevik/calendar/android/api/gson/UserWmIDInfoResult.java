/*
 * Wraps one DataBean holding wm_id, a mobile number with its mobile_md5 field, and int editable
 * and last_updated values. hasMobile is the only logic.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class UserWmIDInfoResult extends ApiResult {

    public static class DataBean {

        /**
         * Kept as the raw int; no method here turns it into a boolean.
         */
        private int editable;
        private int last_updated;
        private String mobile;
        private String mobile_md5;
        private String wm_id;

        public int getEditable() {
            return editable;
        }

        public int getLast_updated() {
            return last_updated;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMobile_md5() {
            return mobile_md5;
        }

        public String getWm_id() {
            return wm_id;
        }

        public void setEditable(int editable) {
            this.editable = editable;
        }

        public void setLast_updated(int last_updated) {
            this.last_updated = last_updated;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setMobile_md5(String mobile_md5) {
            this.mobile_md5 = mobile_md5;
        }

        public void setWm_id(String wm_id) {
            this.wm_id = wm_id;
        }
    }

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * False when data or mobile is null, or when mobile is empty or only whitespace after trim, so
     * "  " counts as no number. The stored value itself is never trimmed.
     */
    public boolean hasMobile() {
        return data != null && data.mobile != null &&
                data.mobile.trim().length() > 0;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

}
