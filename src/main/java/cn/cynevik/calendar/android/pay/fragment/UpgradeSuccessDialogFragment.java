/*
 * Dialog shown after a successful upgrade that tells the user the new VIP expiry date. Its OK
 * button finishes the hosting activity. Views are bound in onCreateDialog against the
 * AlertDialog's custom view. The expiry text is filled in later, in onActivityCreated, once tvTime
 * is bound.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Date;

/**
 * 升级成功弹窗
 */
public class UpgradeSuccessDialogFragment extends DialogFragment {

    @BindView(R.id.time)
    TextView tvTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is made transparent so only the custom layout is drawn. The dialog
        // already exists because DialogFragment builds it before creating the view.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The expiry is read from the app config when the dialog starts, so it shows whatever
        // value the config holds at that moment.
        long expire = WMApplication.getInstance().getAppConfig().getVipExpiry();
        String vipExpire = getString(R.string.upgrade_success_vip_expire_format, DateUtils.formatChineseDate(new Date(expire)));
        tvTime.setText(vipExpire);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 获取布局填充器实例
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        //  将布局xml文件转换为View树对象
        View dialogView = inflater.inflate(R.layout.fragment_upgrade_success_dialog, null);
        // Binds tvTime and the OK click to this inflated view, which must happen before
        // onActivityCreated uses tvTime.
        ButterKnife.bind(this, dialogView);

        builder.setView(dialogView);


        return builder.create();
    }

    @OnClick(R.id.ok)
    public void onOkClick() {
        // Finishes the whole hosting activity, not just the dialog.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
