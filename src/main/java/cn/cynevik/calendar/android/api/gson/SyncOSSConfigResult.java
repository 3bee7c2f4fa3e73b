/*
 * Carries one configuration bean naming a bucket, its domain, an endpoint, a region and a callback
 * URL, plus an access key id and secret, a security token, an int expiry and an int type. No logic
 * is attached: every member only stores or returns a field.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class SyncOSSConfigResult extends ApiResult {
    /**
     * A field the response leaves out stays null, or 0 for expired_time and type. The getters hand
     * that value back unchanged, so callers must check for it themselves.
     */
    public static class DataBean {
        private String access_key_id;
        private String access_key_secret;
        private String bucket;
        private String bucket_domain;
        private String callback_url;
        private String endpoint;
        /**
         * Stored as a plain int. This class attaches no unit or base time to it, and nothing here
         * compares it with the clock.
         */
        private int expired_time;
        private String region;
        private String security_token;
        private int type;

        public String getAccess_key_id() {
            return access_key_id;
        }

        public String getAccess_key_secret() {
            return access_key_secret;
        }

        public String getBucket() {
            return bucket;
        }

        public String getBucket_domain() {
            return bucket_domain;
        }

        public String getCallback_url() {
            return callback_url;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public int getExpired_time() {
            return expired_time;
        }

        public String getRegion() {
            return region;
        }

        public String getSecurity_token() {
            return security_token;
        }

        public int getType() {
            return type;
        }

        public void setAccess_key_id(String access_key_id) {
            this.access_key_id = access_key_id;
        }

        public void setAccess_key_secret(String access_key_secret) {
            this.access_key_secret = access_key_secret;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setBucket_domain(String bucket_domain) {
            this.bucket_domain = bucket_domain;
        }

        public void setCallback_url(String callback_url) {
            this.callback_url = callback_url;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public void setExpired_time(int expired_time) {
            this.expired_time = expired_time;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setSecurity_token(String security_token) {
            this.security_token = security_token;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Null until set, for instance when the response has no data object. Callers should check it
     * before using the bean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}
