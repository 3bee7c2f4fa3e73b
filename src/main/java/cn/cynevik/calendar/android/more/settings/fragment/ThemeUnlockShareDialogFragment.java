/*
 * Offers to unlock a theme by sharing a webpage to WeChat. The caller sets the theme id and a
 * listener before showing it. A share click checks that WeChat is installed, tags the request with
 * a fresh transaction id, registers this dialog for WeChat responses and sends the share. When a
 * response with that id arrives, the listener learns whether it succeeded and the dialog closes;
 * the callback is removed when the view is destroyed.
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
import cn.cynevik.calendar.android.others.wechat.WechatShareHelper;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.wxapi.WXEntryActivity;
import cn.cynevik.calendar.android.wxapi.WxApiCallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ThemeUnlockShareDialogFragment extends DialogFragment implements WxApiCallback {

    /**
     * Told of the share outcome. It may be null, in which case the response only closes the
     * dialog.
     */
    private OnSwitchChangeListener listener;
    /**
     * Set on each share click; onResp ignores responses whose transaction differs from it.
     */
    private String transactionId;
    /**
     * Chooses the share page and is passed back to the listener; it stays 0 if setThemeId is never
     * called.
     */
    private int themeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background leaves only the inflated layout's own background
        // visible.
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
                R.layout.fragment_theme_share_unlock_dialog, null);
        // Binds the share button's click to onShareClick on the inflated view.
        ButterKnife.bind(this, view);
        builder.setView(view);
        return builder.create();
    }

    @OnClick(R.id.btn_share)
    public void onShareClick() {
        if (!ActivityUtils.isWeChatInstalled(getActivity())) {
            ToastUtils.showToastRes(getActivity(), R.string.app_not_installed);
            return;
        }
        // The current time plus a fixed suffix, so a click at time 12345 gives 12345theme_share,
        // and each click makes a new id.
        transactionId = System.currentTimeMillis() + "theme_share";
        // Registered only after transactionId is set, so onResp always has an id to compare
        // against.
        WXEntryActivity.addCallback(this);
        WechatShareHelper.shareWebpage(getActivity(), getShareUrl(themeId), getString(
                R.string.theme_unlock_share_desc),
                "",
                R.mipmap.ic_share_icon_timeline, transactionId, false);
    }

    /**
     * Only ERR_OK counts as success, and any other code reports false. The dialog dismisses in
     * both cases, but only for the response to its own transaction.
     */
    @Override
    public void onResp(BaseResp resp) {
        // 2: response to a message sent to WeChat
        if (resp.getType() == 2) {
            if (transactionId.equals(resp.transaction)) {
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
        // Unregistering here keeps responses from reaching the dialog after its view is gone.
        WXEntryActivity.removeCallback(this);
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Maps three theme ids to their share pages; any other id returns the empty starting value.
     */
    private String getShareUrl(int theme) {
        String shareUrl = "";
        if (theme == 8) {
            shareUrl = "https://share.example/mcalendar/share/black.html";
        } else if (theme == 11) {
            shareUrl = "https://share.example/mcalendar/share/triangle.html";
        } else if (theme == 17) {
            shareUrl = "https://share.example/mcalendar/share/red.html";
        }
        return shareUrl;
    }
}
