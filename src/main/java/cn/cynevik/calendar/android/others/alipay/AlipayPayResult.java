/*
 * Holds the map returned by the Alipay pay SDK and turns it into the JSON body sent to the server
 * for verification.
 */
package cn.cynevik.calendar.android.others.alipay;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 支付结果
 * 需要调后台接口，把支付结果发送给后台验证
 */
public class AlipayPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayPayResult(Map<String, String> authResult) {
        // With a null map the fields stay null, and since org.json drops keys put with null
        // values, toJson yields only an empty result object.
        if (authResult == null)
            return;

        resultStatus = authResult.get("resultStatus");
        result = authResult.get("result");
        memo = authResult.get("memo");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};"+ "memo={" + memo + "};result={" + result + "}";
    }

    public String toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("resultStatus", resultStatus);
            root.put("memo", memo);
            // result is nested as an object: status "9000", memo "" and result {"a":1} give
            // {"resultStatus":"9000","memo":"","result":{"a":1}}; if result is not valid JSON, the
            // exception leaves the result key out.
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                root.put("result", resultJson);
            } else {
                root.put("result", new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }
}
