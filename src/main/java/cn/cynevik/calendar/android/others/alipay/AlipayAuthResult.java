/*
 * Wraps the map returned by the Alipay auth SDK, taking resultStatus, result and memo from it and
 * extracting the auth code from result.
 */
package cn.cynevik.calendar.android.others.alipay;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Description: 支付宝授权结果
 * 通过 authCode 登录获取token
 */
public class AlipayAuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String authCode;

    public AlipayAuthResult(Map<String, String> authResult) {
        // With a null map all fields stay null, so both isSuccess and isCancelled return false.
        if (authResult == null)
            return;

        resultStatus = authResult.get("resultStatus");
        result = authResult.get("result");
        memo = authResult.get("memo");
        parseAuthCode(result);
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus) && !TextUtils.isEmpty(authCode);
    }

    public boolean isCancelled() {
        return "6001".equals(resultStatus);
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};" + "memo={" + memo + "};result={" + result + "}";
    }

    public String getMemo() {
        return memo;
    }

    private void parseAuthCode(String result) {
        if (!TextUtils.isEmpty(result)) {
            // The prefix only gives Uri a query to parse: result "a=1&auth_code=xyz" yields
            // authCode "xyz"; without that parameter authCode stays null.
            Uri uri = Uri.parse("http://auth.example/?" + result);
            authCode = uri.getQueryParameter("auth_code");
        }
    }
}
