/*
 * Holds a credential response whose fields use capitalized names: the assumed role, a credentials
 * block, plus bucket, endpoint, region, object key, callback details and a request id. Unlike the
 * other results in this package it does not extend ApiResult, so it has none of the base fields.
 * The three convenience getters reach into Credentials, so callers need not null-check it
 * themselves.
 */
package cn.cynevik.calendar.android.api.gson;

public class UploadSTSResult {

    public static class AssumedRoleUserBean {
        private String Arn;
        private String AssumedRoleId;

        public String getArn() {
            return Arn;
        }

        public String getAssumedRoleId() {
            return AssumedRoleId;
        }

        /**
         * The parameter differs from the field only in case, so the bare assignment targets the
         * field without this. The same pattern holds for every setter in this file.
         */
        public void setArn(String arn) {
            Arn = arn;
        }

        public void setAssumedRoleId(String assumedRoleId) {
            AssumedRoleId = assumedRoleId;
        }
    }

    public static class CredentialsBean {
        private String AccessKeyId;
        private String AccessKeySecret;
        /**
         * Kept as the raw string; nothing here parses it or checks whether the credentials have
         * expired.
         */
        private String Expiration;
        private String SecurityToken;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setAccessKeyId(String accessKeyId) {
            AccessKeyId = accessKeyId;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            AccessKeySecret = accessKeySecret;
        }

        public void setExpiration(String expiration) {
            Expiration = expiration;
        }

        public void setSecurityToken(String securityToken) {
            SecurityToken = securityToken;
        }
    }

    private AssumedRoleUserBean AssumedRoleUser;
    private String BucketName;
    private String CallbackBody;
    private String CallbackUrl;
    private CredentialsBean Credentials;
    private String Endpoint;
    private String ObjectKey;
    private String Region;
    private String RequestId;

    /**
     * Returns an empty string, not null, when Credentials is missing. If Credentials exists but
     * its AccessKeyId is null, that null comes back unchanged.
     */
    public String getAccessKeyId(){
        if(Credentials != null){
            return Credentials.getAccessKeyId();
        }
        return "";
    }

    public AssumedRoleUserBean getAssumedRoleUser() {
        return AssumedRoleUser;
    }

    public String getBucketName() {
        return BucketName;
    }

    public String getCallbackBody() {
        return CallbackBody;
    }

    public String getCallbackUrl() {
        return CallbackUrl;
    }

    public CredentialsBean getCredentials() {
        return Credentials;
    }

    public String getEndpoint() {
        return Endpoint;
    }

    public String getObjectKey() {
        return ObjectKey;
    }

    public String getRegion() {
        return Region;
    }

    public String getRequestId() {
        return RequestId;
    }

    /**
     * Returns the credentials' AccessKeySecret, with the same empty-string fallback when
     * Credentials is null.
     */
    public String getSecretKeyId(){
        if(Credentials != null){
            return Credentials.getAccessKeySecret();
        }
        return "";
    }

    /**
     * Same fallback again: an empty string without Credentials, otherwise the token as stored.
     */
    public String getSecurityToken(){
        if(Credentials != null){
            return Credentials.getSecurityToken();
        }
        return "";
    }

    public void setAssumedRoleUser(AssumedRoleUserBean assumedRoleUser) {
        AssumedRoleUser = assumedRoleUser;
    }

    public void setBucketName(String bucketName) {
        BucketName = bucketName;
    }

    public void setCallbackBody(String callbackBody) {
        CallbackBody = callbackBody;
    }

    public void setCallbackUrl(String callbackUrl) {
        CallbackUrl = callbackUrl;
    }

    public void setCredentials(CredentialsBean credentials) {
        Credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        Endpoint = endpoint;
    }

    public void setObjectKey(String objectKey) {
        ObjectKey = objectKey;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }
}
