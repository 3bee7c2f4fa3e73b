/*
 * An order response; its JSON "data" string is read into orderInfo, next to the base response
 * fields.
 */
package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

public class AlipayOrder extends ApiResponse {
    @SerializedName("data")
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
