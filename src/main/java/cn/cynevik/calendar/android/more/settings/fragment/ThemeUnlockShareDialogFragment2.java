/*
 * A variant of the unlock-by-share dialog with two buttons, one per share target, both leading
 * into shareTo with a flag. shareTo checks that WeChat is installed, creates a new transaction id
 * and registers for WeChat responses. onResp reports success or failure for that transaction to
 * the listener and dismisses, and onDestroyView unregisters.
 */
package cn.cynevik.calendar.android.more.settings.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.listener.OnSwitchChangeListener;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.wxapi.WXEntryActivity;
import cn.cynevik.calendar.android.wxapi.WxApiCallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ThemeUnlockShareDialogFragment2 extends DialogFragment implements WxApiCallback {

    private OnSwitchChangeListener listener;
    private String transactionId;
    private int themeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_theme_share_unlock_dialog2, null);
        ButterKnife.bind(this, view);
        builder.setView(view);
        return builder.create();
    }

    @OnClick(R.id.share_friends)
    public void onShareFriendsClick() {
        // isFriend is true for the friends button and false for the moments button.
        shareTo(true);
    }

    @OnClick(R.id.share_moments)
    public void onShareMomentsClick() {
        shareTo(false);
    }

    public void shareTo(boolean isFriend) {
        if (!ActivityUtils.isWeChatInstalled(getActivity())) {
            ToastUtils.showToastRes(getActivity(), R.string.app_not_installed);
            return;
        }
        // A new id per click means only the latest click's response is accepted.
        transactionId = System.currentTimeMillis() + "theme_share";
        WXEntryActivity.addCallback(this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // 2: response to a message sent to WeChat
        if (resp.getType() == 2) {
            if (transactionId.equals(resp.transaction)) {
                // Only ERR_OK counts as success, and the dialog dismisses either way.
                boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
                if (listener != null) {
                    listener.onSwitchChanged(success, themeId);
                }
                dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the registration made in shareTo so no response arrives after the view is gone.
        WXEntryActivity.removeCallback(this);
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }
}
