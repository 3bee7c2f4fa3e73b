/*
 * Payment dialog that lets the user pick one of two pay handlers and starts the chosen one, acting
 * itself as the PayCallback both handlers report to. Views are bound in onCreateDialog, the
 * handlers are built in onActivityCreated with this fragment as callback, and both are released in
 * onDestroyView. An error closes the dialog with a toast. A final result closes it, shows the
 * server message on failure, and posts a PayResultEvent carrying the handler's status.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.response.BaseResponse;
import cn.cynevik.calendar.android.others.PayHandler;
import cn.cynevik.calendar.android.others.alipay.AlipayPayHandler;
import cn.cynevik.calendar.android.others.wechat.WechatPayHandler;
import cn.cynevik.calendar.android.pay.callback.PayCallback;
import cn.cynevik.calendar.android.pay.event.PayResultEvent;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

public class PayDialogFragment extends DialogFragment implements PayCallback {
    @BindView(R.id.cb_alipay)
    RadioButton checkBoxAlipay;
    @BindView(R.id.cb_wechat)
    RadioButton checkBoxWechat;

    /**
     * Both handlers exist for the dialog's whole view lifetime, although a click starts only one
     * of them.
     */
    private PayHandler alipayProcessor;
    private PayHandler wechatProcessor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here, and the transparent window background lets the layout's
        // own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        alipayProcessor = new AlipayPayHandler(getActivity(), this);
        wechatProcessor = new WechatPayHandler(getActivity(), this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pay_dialog, null);
        // Binding happens before the dialog is shown, so the radio buttons are set before any
        // click handler reads them.
        ButterKnife.bind(this, view);
        builder.setView(view);

        return builder.create();
    }

    @OnClick(R.id.btn_pay)
    public void onPayClick() {
        // The choice depends on checkBoxAlipay alone: whenever it is unchecked, even if neither
        // box is checked, wechatProcessor starts.
        if (checkBoxAlipay.isChecked()) {
            alipayProcessor.start();
        } else {
            wechatProcessor.start();
        }
    }

    @OnClick(R.id.rl_alipay)
    public void onAlipayBoxClick() {
        // The swap happens only when the other box is checked. A click on the row that is already
        // selected, or a click when neither box is checked, changes nothing.
        if (checkBoxWechat.isChecked()) {
            checkBoxWechat.setChecked(false);
            checkBoxAlipay.setChecked(true);
        }
    }

    @OnClick(R.id.rl_wechat)
    public void onWechatBoxClick() {
        if (checkBoxAlipay.isChecked()) {
            checkBoxAlipay.setChecked(false);
            checkBoxWechat.setChecked(true);
        }
    }

    /**
     * Progress text is ignored, so the dialog shows no intermediate status.
     */
    @Override
    public void setStatusText(int status, String text) {

    }

    @Override
    public void setErrorText(int status, String text) {
        // Errors close the dialog without posting a PayResultEvent.
        ToastUtils.showToastText(getActivity(), text);
        dismiss();
    }

    @Override
    public void onPayResult(int status, BaseResponse response) {
        dismiss();
        if (!response.isOk()) {
            ToastUtils.showToastText(getActivity(), response.getErrmsg());
        }
        // status is passed through unchanged into the event, unlike the coupon dialog, which
        // always posts 0.
        EventBusUtils.post(new PayResultEvent(status, response.isOk()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release is skipped for any handler that was never created.
        if (alipayProcessor != null) {
            alipayProcessor.release();
        }
        if (wechatProcessor != null) {
            wechatProcessor.release();
        }
    }
}
