/*
 * Gson reads the pay server's answer into this envelope, and data holds the signed order fields as
 * plain strings. Each getter returns its field exactly as parsed, with no check or conversion. So
 * a key missing from the JSON comes back null, and data itself is null when the answer has no data
 * object.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat pay order signed by the pay server; the fields go into the SDK's PayReq unchanged.
 */
public class WechatPayOrder extends ApiResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * The JSON key package is a Java keyword, so the field takes another name and this
         * annotation maps it back.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;
        private String trade_no;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }

        public String getTradeNo() {
            return trade_no;
        }
    }
}
