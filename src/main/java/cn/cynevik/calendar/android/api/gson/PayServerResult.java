package cn.cynevik.calendar.android.api.gson;

import cn.cynevik.calendar.android.base.response.BaseResponse;

/**
 * The pay server's answer to a payment notify: the order and whether it is paid.
 */
public class PayServerResult extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * True only for an ok answer whose order is marked paid.
     */
    public boolean isOrderOk() {
        return isOk() && data != null && data.trade_status == 1;
    }

    public static class DataBean {
        private String trade_no;
        private int trade_status;

        public String getTrade_no() {
            return trade_no;
        }
    }
}
