/*
 * Turns a WeChat PayResp and the order's trade number into the JSON string posted for server
 * verification; the string is built once in the constructor and returned by getJson.
 */
package cn.cynevik.calendar.android.others.wechat;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayResult {
    private PayResp payResp;
    private String json;
    private String tradeNo;

    public WechatPayResult(PayResp payResp, String tradeNo) {
        this.payResp = payResp;
        this.tradeNo = tradeNo;
        this.json = buildJson(payResp, tradeNo);
    }

    private String buildJson(PayResp payResp, String tradeNo) {
        JSONObject root = new JSONObject();
        try {
            // Each string field goes through nullToEmpty, so all eight keys are present: a null
            // prepayId is sent as "" instead of being dropped, as a null put would drop it.
            root.put("errCode", payResp.errCode);
            root.put("errStr", nullToEmpty(payResp.errStr));
            root.put("prepayId", nullToEmpty(payResp.prepayId));
            root.put("returnKey", nullToEmpty(payResp.returnKey));
            root.put("extData", nullToEmpty(payResp.extData));
            root.put("transaction", nullToEmpty(payResp.transaction));
            root.put("openId", nullToEmpty(payResp.openId));
            root.put("out_trade_no", nullToEmpty(tradeNo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public String getJson() {
        return json;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

}
