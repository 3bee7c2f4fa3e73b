/*
 * Dialog that takes a coupon code, sends it to the exchange API, refreshes the stored user info
 * when the exchange succeeds, and then reports the outcome. The view is inflated and bound in
 * onCreateDialog and the API clients are built in onActivityCreated. The OK click starts an RxJava
 * chain whose network work runs on an io thread and whose result is handled on the main thread.
 * The outcome is broadcast as a PayResultEvent with code 0, and the subscription is disposed when
 * the view goes away.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.api.AppApi;
import cn.cynevik.calendar.android.api.PayRxApi;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.response.BaseResponse;
import cn.cynevik.calendar.android.network.ApiClient;
import cn.cynevik.calendar.android.pay.event.PayResultEvent;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class CouponExDialogFragment extends DialogFragment {

    @BindView(R.id.et_input)
    EditText editText;

    private PayRxApi apiService;
    private AppApi userApi;
    private Disposable exchangeSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already set here because DialogFragment builds the dialog before
        // onCreateView. The transparent background lets the layout's own shape show in place of
        // the default window frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog's content comes from the builder in onCreateDialog, not from this return
        // value.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        apiService = ApiClient.getInstance().createService(PayRxApi.class);
        // userApi is built from its own Retrofit builder, not the shared createService path, and
        // is called synchronously inside the map step below.
        userApi = ApiClient.getInstance().getRetrofitBuilder(false, true)
                .build().create(AppApi.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_coupon_exchange_dialog, null);
        // Binding here fills editText before any click can reach onOkClick.
        ButterKnife.bind(this, view);
        builder.setView(view);

        return builder.create();
    }

    @OnClick(R.id.ok)
    public void onOkClick() {
        String input = editText.getText().toString();
        // Empty input only shows a toast: no request is sent and the dialog stays open.
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToastText(getActivity(), "请输入兑换码");
        } else {
            // subscribeOn(io) puts the request and the whole map step, including the blocking user
            // info call, off the main thread.
            exchangeSubscription = apiService.exchangeCoupon(input)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<ResponseBody, BaseResponse>() {
                        @Override
                        public BaseResponse apply(ResponseBody responseBody) throws IOException {
                            // A body that fails to parse, or parses to null, throws inside map and
                            // ends in onExchangeError. A parsed response whose isOk is false
                            // passes through unchanged.
                            BaseResponse baseResponse = new Gson().fromJson(responseBody.string(), BaseResponse.class);
                            if (baseResponse.isOk()) {
                                // update user info
                                try {
                                    // execute() blocks until the response arrives, which is why
                                    // this call has to stay inside the io-scheduled map.
                                    LoginInfo userResponse = userApi.getUserInfo().execute().body();
                                    if (userResponse != null && userResponse.isOk()) {
                                        AccountPresenter accountPresenter = new AccountPresenter();
                                        accountPresenter.saveLoginInfo(userResponse);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return baseResponse;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResponse>() {
                        @Override
                        public void accept(BaseResponse response) {
                            onExchangeResult(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            onExchangeError(throwable);
                        }
                    });
        }
    }

    private void onExchangeResult(BaseResponse response) {
        // The dialog closes on any parsed server answer. Only a failed one shows the server's
        // errmsg, and listeners receive the event with code 0 and the isOk flag in both cases.
        dismiss();
        if (!response.isOk()) {
            ToastUtils.showToastText(getActivity(), response.getErrmsg());
        }
        EventBusUtils.post(new PayResultEvent(0, response.isOk()));
    }

    private void onExchangeError(Throwable throwable) {
        // Network and parsing errors give a generic toast and close the dialog without posting a
        // PayResultEvent, so listeners hear nothing in this case.
        ToastUtils.showToastText(getActivity(), "兑换失败");
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing keeps the result callbacks from running after the view is destroyed. The field
        // is cleared so no reference to a finished request is kept.
        if (exchangeSubscription != null && !exchangeSubscription.isDisposed()) {
            exchangeSubscription.dispose();
        }
        exchangeSubscription = null;
    }
}
