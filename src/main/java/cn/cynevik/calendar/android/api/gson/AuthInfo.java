package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

/**
 * The signed Alipay auth string the passport server hands out; data is passed to the Alipay SDK
 * as it is.
 */
public class AuthInfo extends ApiResponse {
    private String data;

    public String getData() {
        return data;
    }
}
