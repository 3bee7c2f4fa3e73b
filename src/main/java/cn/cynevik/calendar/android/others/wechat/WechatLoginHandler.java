/*
 * Runs WeChat authorization login. The constructor registers the app with the WeChat SDK and adds
 * this handler as a callback of WXEntryActivity. start sends an auth request, and onResp takes the
 * SDK response, exchanging a granted code for LoginInfo through loginWithCode or reporting a
 * failure or a cancel. release removes the callback again.
 */
package cn.cynevik.calendar.android.others.wechat;

import android.app.Activity;

import cn.cynevik.assistant.android.main.Logger;
import cn.cynevik.calendar.android.account.callback.LoginCallback;
import cn.cynevik.calendar.android.api.AuthRxApi;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.others.ThirdPartyHandler;
import cn.cynevik.calendar.android.util.DeviceInfo;
import cn.cynevik.calendar.android.wxapi.WXEntryActivity;
import cn.cynevik.calendar.android.wxapi.WxApiCallback;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Description: 微信授权登录
 */
public class WechatLoginHandler extends ThirdPartyHandler implements WxApiCallback {
    private IWXAPI api;

    public WechatLoginHandler(Activity activity, LoginCallback callback) {
        super(activity, callback);
        // getContext passes the application context, so the API object does not hold the activity;
        // the third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXEntryActivity.addCallback(this);
    }

    @Override
    public void start() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests the user-profile scope; state is sent with the request and
        // comes back in resp.state.
        req.scope = "snsapi_userinfo";
        req.state = "wm_calendar";
        api.sendReq(req);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses other than auth, coming from other WeChat requests, are ignored here.
        if (baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }

        SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
        // Exactly one outcome is reported: ERR_OK logs in with the code; a cancel goes to
        // onLoginError with the response fields; any other code goes to onRequestError with
        // errStr.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            loginWithCode(resp.code);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (callback != null) {
                callback.onRequestError(1, resp.errStr);
            }
        }
        if (callback != null && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            StringBuilder sb = new StringBuilder();
            sb.append("errCode: ")
                    .append(resp.errCode)
                    .append("\n")
                    .append("errStr: ")
                    .append(resp.errStr)
                    .append("\n")
                    .append("code: ")
                    .append(resp.code)
                    .append("\n")
                    .append("state: ")
                    .append(resp.state)
                    .append("\n")
                    .append("lang: ")
                    .append(resp.lang)
                    .append("\n")
                    .append("country: ")
                    .append(resp.country);
            // the auth code is kept out of the log
            Logger.info("errCode: " + resp.errCode + "\nerrStr: " + resp.errStr + "\nstate: " + resp.state
                    + "\nlang: " + resp.lang + "\ncountry: " + resp.country);
            // The message passed to the callback includes the code field, unlike the log line
            // above.
            callback.onLoginError(1, sb.toString());
        }
    }

    @Override
    public void release() {
        super.release();
        WXEntryActivity.removeCallback(this);
        api = null;
    }

    /**
     * Builds a fresh AuthRxApi on each call and does not keep the subscription, so release cannot
     * cancel it; the callback null checks keep a late reply from being reported.
     */
    public void loginWithCode(String code) {
        ApiClient.getInstance().createService(AuthRxApi.class)
                .wechatCallback(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceName(), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ResponseBody, LoginInfo>() {
                    @Override
                    public LoginInfo apply(ResponseBody respBody) throws IOException {
                        String response = respBody.string();
                        return new Gson().fromJson(response, LoginInfo.class);
                    }
                }).subscribe(new Consumer<LoginInfo>() {
            @Override
            public void accept(LoginInfo loginInfo) {
                if (callback != null) {
                    callback.onLoginSuccess(1, loginInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                if (callback != null) {
                    callback.onRequestError(1, throwable.getMessage());
                }
            }
        });
    }
}
