/*
 * Runs Alipay authorization login in two network steps. start fetches a signed auth string from
 * the server, hands it to the Alipay AuthTask on an IO thread, and on the main thread routes the
 * outcome either to login or to the callback; login trades the auth code for LoginInfo. Both
 * subscriptions go into one CompositeDisposable, which release disposes while also clearing the
 * API and the inherited fields.
 */
package cn.cynevik.calendar.android.others.alipay;

import android.app.Activity;

import cn.cynevik.assistant.android.main.Logger;
import cn.cynevik.calendar.android.account.callback.LoginCallback;
import cn.cynevik.calendar.android.api.AuthRxApi;
import cn.cynevik.calendar.android.api.gson.AuthInfo;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.others.ThirdPartyHandler;
import cn.cynevik.calendar.android.util.DeviceInfo;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Description: 支付宝第三方授权登录
 */
public class AlipayAuthHandler extends ThirdPartyHandler {

    /**
     * Set to null by release; login checks it, so a login call after release does nothing.
     */
    private AuthRxApi authApi = ApiClient.getInstance().createService(AuthRxApi.class);
    /**
     * Holds the subscriptions from both start and login, so a single dispose in release cancels
     * whichever is still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public AlipayAuthHandler(Activity activity, LoginCallback callback) {
        super(activity, callback);
    }

    @Override
    public void start() {
        Disposable disposable = authApi.getAlipaySign()
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, AlipayAuthResult>() {
                    @Override
                    public AlipayAuthResult apply(ResponseBody responseBody) throws Exception {
                        String strJson = responseBody.string();
                        AuthInfo authInfo = new Gson().fromJson(strJson, AuthInfo.class);
                        Logger.info("getAlipayAuthInfo data--> " + authInfo.getData());
                        // A failed server reply becomes an exception, which skips the auth step
                        // and reaches the error consumer with errmsg as its message.
                        if (!authInfo.isOk()) {
                            throw new Exception(authInfo.getErrmsg());
                        }
                        // AuthTask.authV2 blocks until the Alipay flow returns its result map,
                        // which is why it runs here on the IO thread and not after observeOn.
                        AuthTask alipay = new AuthTask(activity);
                        Map<String, String> result = alipay.authV2(authInfo.getData(), true);
                        return new AlipayAuthResult(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlipayAuthResult>() {
                    @Override
                    public void accept(AlipayAuthResult authResult) {
                        // the raw result carries the auth code, so it is kept out of the log
                        Logger.info("isSuccess: " + authResult.isSuccess() + ", memo: " + authResult.getMemo());
                        // Exactly one outcome is reported: success logs in; a failure that is not
                        // a cancel, such as status "9000" with no auth_code, reports a request
                        // error with the memo; a cancel reports a login error with the full result
                        // text.
                        if (authResult.isSuccess()) {
                            login(authResult.getAuthCode());
                        } else if (!authResult.isCancelled()) {
                            if (callback != null) {
                                callback.onRequestError(2, authResult.getMemo());
                            }
                        }
                        if (callback != null && authResult.isCancelled()) {
                            callback.onLoginError(2, authResult.toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onRequestError(2, throwable.getMessage());
                        }
                    }
                });
        disposables.add(disposable);
    }

    public void login(String authCode) {
        if (authApi == null) {
            return;
        }
        String deviceId = DeviceInfo.getDeviceId();
        String deviceName = DeviceInfo.getDeviceName();
        // The map sits after observeOn, so the body is read and parsed on the main thread; the
        // request itself still runs on IO.
        Disposable disposable = authApi.alipayCallback(deviceId, deviceName, authCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ResponseBody, LoginInfo>() {
                    @Override
                    public LoginInfo apply(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        Logger.info("alipayCallback response received, length: " + response.length());
                        return new Gson().fromJson(response, LoginInfo.class);
                    }
                })
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) {
                        // Source 2 is passed to the callback throughout the Alipay handlers, while
                        // the WeChat handlers pass 1.
                        if (callback != null) {
                            callback.onLoginSuccess(2, loginInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onRequestError(2, throwable.getMessage());
                        }
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void release() {
        super.release();
        // Disposing cancels any pending sign or login request, so their consumers do not run.
        if (disposables != null) {
            disposables.dispose();
        }
        authApi = null;
    }
}
