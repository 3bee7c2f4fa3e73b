/*
 * Runs a WeChat payment and has the server verify it. start fetches a signed order and sends a
 * PayReq built from it to WeChat. The pay response arrives in onResp, which shows it and calls
 * verifyPayment; that posts the response and the order's trade number to the server, refreshes the
 * saved user info on a confirmed order, and reports the server result. The trade number is kept
 * between buildPayReq and onResp, and release undoes the constructor's callback registration with
 * WXPayEntryActivity.
 */
package cn.cynevik.calendar.android.others.wechat;

import android.app.Activity;

import cn.cynevik.assistant.android.main.Logger;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.api.AppApi;
import cn.cynevik.calendar.android.api.PayRxApi;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.api.gson.PayServerResult;
import cn.cynevik.calendar.android.api.gson.WechatPayOrder;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.others.PayHandler;
import cn.cynevik.calendar.android.pay.callback.PayCallback;
import cn.cynevik.calendar.android.wxapi.WXPayEntryActivity;
import cn.cynevik.calendar.android.wxapi.WxApiCallback;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class WechatPayHandler extends PayHandler implements WxApiCallback {

    private IWXAPI api;
    private PayRxApi payApi;
    private AppApi userApi;
    private Disposable disposable;
    /**
     * Set in buildPayReq when an order is sent and read in onResp, so a response is paired with
     * whichever order was built last; it is null if onResp runs before any order.
     */
    private String tradeNo;

    public WechatPayHandler(Activity activity, PayCallback callback) {
        super(activity, callback);
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // payApi is nulled by release; userApi is used only inside verifyPayment's mapping on the
        // IO thread.
        payApi = ApiClient.getInstance().createService(PayRxApi.class);
        userApi = ApiClient.getInstance().getRetrofitBuilder(false, true)
                .build()
                .create(AppApi.class);
        WXPayEntryActivity.addCallback(this);
    }

    @Override
    public void start() {
        // Only the order subscription is stored and disposed by release.
        disposable = payApi.getWechatSign()
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, WechatPayOrder>() {
                    @Override
                    public WechatPayOrder apply(ResponseBody responseBody) throws IOException {
                        String responseStr = responseBody.string();
                        return new Gson().fromJson(responseStr, WechatPayOrder.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WechatPayOrder>() {
                    @Override
                    public void accept(WechatPayOrder wechatPayOrder) throws Exception {
                        // Unlike the Alipay flow, the order check runs on the main thread inside
                        // onNext; RxJava turns the thrown exception into a call to the error
                        // consumer, so a rejected order ends in setErrorText with its errmsg.
                        if (!wechatPayOrder.isOk()) {
                            throw new Exception(wechatPayOrder.getErrmsg());
                        }
                        // sendReq only hands the request to WeChat; the outcome comes back later
                        // through onResp, not through this stream.
                        api.sendReq(buildPayReq(wechatPayOrder));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.setErrorText(1, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Copies the order data field by field into a PayReq, with packageValue taken from
     * getPackageX, and records tradeNo for the later verification as a side effect.
     */
    private PayReq buildPayReq(WechatPayOrder order) {
        WechatPayOrder.DataBean data = order.getData();
        tradeNo = data.getTradeNo();
        PayReq payReq = new PayReq();
        payReq.appId = data.getAppid();
        payReq.partnerId = data.getPartnerid();
        payReq.prepayId = data.getPrepayid();
        payReq.nonceStr = data.getNoncestr();
        payReq.timeStamp = data.getTimestamp();
        payReq.packageValue = data.getPackageX();
        payReq.sign = data.getSign();
        return payReq;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled; others are dropped. Verification runs for every pay
        // response, whatever its errCode, and goes ahead even when callback is null.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp resp = (PayResp) baseResp;
            Logger.info("prepayId: " + resp.prepayId + " , returnKey: " + resp.returnKey);
            if (callback != null) {
                int errorCode = resp.errCode;
                String errStr = resp.errStr;
                String prepayId = resp.prepayId;
                String returnKey = resp.returnKey;
                String extData = resp.extData;
                String resultStr = "errCode: " + errorCode + "\nerrStr: " + errStr + "\nprepayId: " + prepayId + "\nreturnKey: " + returnKey + "\nextData: " + extData;
                callback.setStatusText(1, resultStr);
            }
            verifyPayment(new WechatPayResult(resp, tradeNo));
        }
    }

    @Override
    public void release() {
        super.release();
        // Disposing stops a pending order request; a verification already under way is not stored,
        // so it keeps running and its result is dropped by the callback null check.
        if (disposable != null) {
            disposable.dispose();
            this.disposable = null;
        }
        payApi = null;
        WXPayEntryActivity.removeCallback(this);
    }

    private void verifyPayment(WechatPayResult payResult) {
        // The JSON was built once when WechatPayResult was created, with nulls turned into empty
        // strings.
        String json = payResult.getJson();
        Logger.info(json);
        payApi.wechatNotify(json)
                .map(new Function<ResponseBody, PayServerResult>() {
                    @Override
                    public PayServerResult apply(ResponseBody responseBody) throws IOException {
                        String responseJson = responseBody.string();
                        PayServerResult result = new Gson().fromJson(responseJson, PayServerResult.class);
                        // On a confirmed order the user info is fetched synchronously with execute
                        // on the IO thread and saved; an IOException is only printed, so the
                        // server result is still passed on.
                        if (result.isOrderOk()) {
                            try {
                                LoginInfo loginInfo = userApi.getUserInfo().execute().body();
                                AccountPresenter accountPresenter = new AccountPresenter();
                                accountPresenter.saveLoginInfo(loginInfo);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PayServerResult>() {
                    @Override
                    public void accept(PayServerResult result) {
                        if (callback != null) {
                            callback.onPayResult(1, result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.setErrorText(1, throwable.getMessage());
                        }
                    }
                });
    }
}
