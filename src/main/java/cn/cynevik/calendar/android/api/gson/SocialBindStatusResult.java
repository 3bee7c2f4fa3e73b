/*
 * Carries the link state of three outside accounts, each with a nickname and an int status,
 * wrapped in one DataBean held in data. Callers can read the raw fields through getData or ask the
 * is...Bind methods, which fold the null check and the status test into one boolean.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.api.ApiResult;

public class SocialBindStatusResult extends ApiResult {
    /**
     * Each service has its own nickname and status pair; the nickname is kept as received and
     * nothing here ties it to the status value.
     */
    public static class DataBean {
        private String nickname_alipay;
        private String nickname_qq;
        private String nickname_wechat;
        private int status_alipay;
        private int status_qq;
        private int status_wechat;

        public String getNickname_alipay() {
            return nickname_alipay;
        }

        public String getNickname_qq() {
            return nickname_qq;
        }

        public String getNickname_wechat() {
            return nickname_wechat;
        }

        public int getStatus_alipay() {
            return status_alipay;
        }

        public int getStatus_qq() {
            return status_qq;
        }

        public int getStatus_wechat() {
            return status_wechat;
        }

        public void setNickname_alipay(String nickname_alipay) {
            this.nickname_alipay = nickname_alipay;
        }

        public void setNickname_qq(String nickname_qq) {
            this.nickname_qq = nickname_qq;
        }

        public void setNickname_wechat(String nickname_wechat) {
            this.nickname_wechat = nickname_wechat;
        }

        public void setStatus_alipay(int status_alipay) {
            this.status_alipay = status_alipay;
        }

        public void setStatus_qq(int status_qq) {
            this.status_qq = status_qq;
        }

        public void setStatus_wechat(int status_wechat) {
            this.status_wechat = status_wechat;
        }
    }

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * True only when data exists and the status is exactly 1, so a missing bean, a status left at
     * 0, or any other number counts as unbound. The QQ and WeChat checks below follow the same
     * rule.
     */
    public boolean isAlipayBind() {
        return data != null && data.status_alipay == 1;
    }

    public boolean isQQBind() {
        return data != null && data.status_qq == 1;
    }

    public boolean isWechatBind() {
        return data != null && data.status_wechat == 1;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}
