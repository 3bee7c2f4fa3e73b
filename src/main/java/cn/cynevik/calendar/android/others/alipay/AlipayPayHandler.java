/*
 * Runs an Alipay payment and has the server confirm it. start fetches a signed order, runs PayTask
 * on an IO thread, then on the main thread shows the raw result and calls verifyPayment.
 * verifyPayment posts the result as JSON to the server, refreshes the stored user info when the
 * order is confirmed, and reports the server's answer through onPayResult. Errors at any step go
 * to setErrorText with source 2.
 */
package cn.cynevik.calendar.android.others.alipay;

import android.app.Activity;

import cn.cynevik.assistant.android.main.Logger;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.api.AppApi;
import cn.cynevik.calendar.android.api.PayRxApi;
import cn.cynevik.calendar.android.api.gson.AlipayOrder;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.api.gson.PayServerResult;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.others.PayHandler;
import cn.cynevik.calendar.android.pay.callback.PayCallback;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

public class AlipayPayHandler extends PayHandler {
    /**
     * Both APIs are built when the handler is created; release nulls payApi but leaves userApi.
     */
    private PayRxApi payApi = ApiClient.getInstance().createService(PayRxApi.class);
    private AppApi userApi = ApiClient.getInstance().getRetrofitBuilder(false, true).build().create(AppApi.class);
    private Disposable disposable;

    public AlipayPayHandler(Activity activity, PayCallback callback) {
        super(activity, callback);
    }

    @Override
    public void start() {
        // Only this subscription is stored; release disposes it.
        disposable = payApi.getAlipaySign().subscribeOn(Schedulers.io()).map(new Function<ResponseBody, AlipayOrder>() {
            @Override
            public AlipayOrder apply(ResponseBody responseBody) throws IOException {
                String jsonStr = responseBody.string();
                return new Gson().fromJson(jsonStr, AlipayOrder.class);
            }
        }).map(new Function<AlipayOrder, AlipayPayResult>() {
            @Override
            public AlipayPayResult apply(AlipayOrder alipayOrder) throws Exception {
                // A rejected order throws here, so PayTask never starts, and the message reaches
                // the error consumer prefixed with "get order error: ".
                if (!alipayOrder.isOk()) {
                    throw new Exception("get order error: " + alipayOrder.getErrmsg());
                }
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow returns its result map, so it stays on the
                // IO thread chosen above.
                Map<String, String> result = alipay.payV2(alipayOrder.getOrderInfo(), true);
                return new AlipayPayResult(result);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AlipayPayResult>() {
            @Override
            public void accept(AlipayPayResult payResult) {
                if (callback != null) {
                    callback.setStatusText(2, payResult.toString());
                }
                // Verification runs for every payment result, whatever its resultStatus; the
                // status text is shown first.
                verifyPayment(payResult);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                if (callback != null) {
                    callback.setErrorText(2, throwable.getMessage());
                }
            }
        });

    }

    private void verifyPayment(AlipayPayResult payResult) {
        // toJson nests the result string as a JSON object, so the server receives structured data
        // and not a quoted string.
        String json = payResult.toJson();
        Logger.info(json);
        // subscribeOn is applied after map but still moves the request and this mapping onto the
        // IO scheduler.
        payApi.alipayNotify(json).map(new Function<ResponseBody, PayServerResult>() {
            @Override
            public PayServerResult apply(ResponseBody responseBody) throws IOException {
                String jsonStr = responseBody.string();
                PayServerResult result = new Gson().fromJson(jsonStr, PayServerResult.class);
                // On a confirmed order the user info is fetched synchronously with execute on the
                // IO thread and saved; an IOException there is only printed, so the
                // PayServerResult still reaches onPayResult.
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PayServerResult>() {
            @Override
            public void accept(PayServerResult payServerResult) {
                if (callback != null) {
                    callback.onPayResult(2, payServerResult);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                if (callback != null) {
                    callback.setErrorText(2, throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        if (disposable != null) {
            disposable.dispose();
            this.disposable = null;
        }
        payApi = null;
    }
}
