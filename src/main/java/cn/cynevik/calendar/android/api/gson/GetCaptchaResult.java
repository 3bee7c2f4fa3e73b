package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

/**
 * A captcha image to show before a code is sent: its url and the id to send back with the answer.
 */
public class GetCaptchaResult extends ApiResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String captcha_id;
        private String captcha_url;

        public String getCaptcha_id() {
            return captcha_id;
        }

        public String getCaptcha_url() {
            return captcha_url;
        }
    }
}
