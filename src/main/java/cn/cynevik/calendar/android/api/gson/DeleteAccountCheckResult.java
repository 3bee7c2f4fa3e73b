/*
 * Result type whose DataBean carries four int status values, one per field. The getter names do
 * not match the field and setter names for two of them: getStatus_alipay reads status_zfb, and
 * getStatus_wechat reads status_wx.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class DeleteAccountCheckResult extends ApiResult {

    /**
     * Null until set. Callers must check it before reading any status.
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
         * The field names are kept as they stand, and the setters use these same names. Only the
         * getters for status_zfb and status_wx use different names.
         */
        private int status_zfb;
        private int status_wx;
        private int status_qq;
        private int status_apple;

        /**
         * Reads status_zfb even though the name differs. To set this value, use setStatus_zfb.
         */
        public int getStatus_alipay() {
            return status_zfb;
        }

        public int getStatus_apple() {
            return status_apple;
        }

        public int getStatus_qq() {
            return status_qq;
        }

        /**
         * Reads status_wx. The matching setter is setStatus_wx, not setStatus_wechat.
         */
        public int getStatus_wechat() {
            return status_wx;
        }

        public void setStatus_apple(int status_apple) {
            this.status_apple = status_apple;
        }

        public void setStatus_qq(int status_qq) {
            this.status_qq = status_qq;
        }

        public void setStatus_wx(int status_wx) {
            this.status_wx = status_wx;
        }

        public void setStatus_zfb(int status_zfb) {
            this.status_zfb = status_zfb;
        }
    }

}
