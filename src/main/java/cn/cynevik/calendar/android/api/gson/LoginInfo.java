/*
 * The login or user-info response. Gson fills data with the account, its VIP fields and its group
 * limits, and hasData decides whether the response names a user. toJson and fromJson round-trip
 * the whole object, including the ApiResponse fields, through a JSON string.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import com.google.gson.Gson;

public class LoginInfo extends ApiResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A user_id of three or more characters counts as a user. Null data, a null id, or a short id
     * such as "12" gives false.
     */
    public boolean hasData() {
        return data != null && data.user_id != null && data.user_id.length() > 2;

    }

    /**
     * Makes a new Gson on each call. Gson writes every non-null field, including those of the
     * nested beans and of ApiResponse, so fromJson on the result gives back the same values.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Gson returns null for a null or empty string and throws a JsonSyntaxException on malformed
     * JSON, so callers must handle both.
     */
    public static LoginInfo fromJson(String json) {
        return new Gson().fromJson(json, LoginInfo.class);
    }

    public static class DataBean {

        private String avatar_url;
        /**
         * Read only through isDeviceLimit.
         */
        private int device_limit;
        /**
         * Allowances for the user's group; null when the JSON lacks this object.
         */
        private GroupAuthBean mcalendar_group_auth;
        /**
         * Shared by two getter and setter pairs, the mcalendar_ pair and the wmc_ pair, and read
         * by isBind.
         */
        private int mcalendar_is_bind;
        private int mcalendar_is_vip;
        /**
         * Kept as a long, so values beyond the int range fit.
         */
        private long mcalendar_vip_expiry;
        private String mcalendar_vip_mark;
        private String token;
        private String user_id;
        private String user_name;

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public GroupAuthBean getMcalendar_group_auth() {
            return mcalendar_group_auth;
        }

        public void setMcalendar_group_auth(GroupAuthBean mcalendar_group_auth) {
            this.mcalendar_group_auth = mcalendar_group_auth;
        }

        public int getMcalendar_is_bind() {
            return mcalendar_is_bind;
        }

        public void setMcalendar_is_bind(int mcalendar_is_bind) {
            this.mcalendar_is_bind = mcalendar_is_bind;
        }

        public int getMcalendar_is_vip() {
            return mcalendar_is_vip;
        }

        public void setMcalendar_is_vip(int mcalendar_is_vip) {
            this.mcalendar_is_vip = mcalendar_is_vip;
        }

        public long getMcalendar_vip_expiry() {
            return mcalendar_vip_expiry;
        }

        public void setMcalendar_vip_expiry(long mcalendar_vip_expiry) {
            this.mcalendar_vip_expiry = mcalendar_vip_expiry;
        }

        public String getMcalendar_vip_mark() {
            return mcalendar_vip_mark;
        }

        public void setMcalendar_vip_mark(String mcalendar_vip_mark) {
            this.mcalendar_vip_mark = mcalendar_vip_mark;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        /**
         * Only the value 1 counts; 0 or any other number gives false.
         */
        public boolean isDeviceLimit() {
            return device_limit == 1;
        }

        public void setDevice_limit(int device_limit) {
            this.device_limit = device_limit;
        }

        /**
         * The same field as getMcalendar_is_bind under another name, so a write through either
         * pair changes what both return.
         */
        public int getWmc_is_bind() {
            return mcalendar_is_bind;
        }

        public void setWmc_is_bind(int wmc_is_bind) {
            this.mcalendar_is_bind = wmc_is_bind;
        }

        /**
         * Any non-zero value counts as bound, while isDeviceLimit needs exactly 1. The value 2 is
         * bound here but would not set a device limit.
         */
        public boolean isBind() {
            return mcalendar_is_bind != 0;
        }

        /**
         * Five int allowances for the user's group; any key missing from the JSON stays 0.
         */
        public static class GroupAuthBean {

            private int ad_free;
            private int device_number_limit;
            private int reminder_day_number_limit;
            private int subscription_number_limit;
            private int theme_free;

            public int getAd_free() {
                return ad_free;
            }

            public void setAd_free(int ad_free) {
                this.ad_free = ad_free;
            }

            public int getDevice_number_limit() {
                return device_number_limit;
            }

            public void setDevice_number_limit(int device_number_limit) {
                this.device_number_limit = device_number_limit;
            }

            public int getReminder_day_number_limit() {
                return reminder_day_number_limit;
            }

            public void setReminder_day_number_limit(int reminder_day_number_limit) {
                this.reminder_day_number_limit = reminder_day_number_limit;
            }

            public int getSubscription_number_limit() {
                return subscription_number_limit;
            }

            public void setSubscription_number_limit(int subscription_number_limit) {
                this.subscription_number_limit = subscription_number_limit;
            }

            public int getTheme_free() {
                return theme_free;
            }

            public void setTheme_free(int theme_free) {
                this.theme_free = theme_free;
            }
        }
    }
}
