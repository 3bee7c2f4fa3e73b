/*
 * Membership upgrade and renewal screen. onCreate records whether the account is currently VIP,
 * and that flag chooses the layout and the title, and decides whether the name, avatar, current
 * expiry and post-renewal expiry are filled in. Upgrade and coupon clicks open a pay or coupon
 * dialog for logged-in users and the login screen otherwise. While its view exists the fragment
 * listens on the event bus and shows a success dialog when a successful PayResultEvent arrives.
 * Subclasses override the layout, theme and renewal years.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.account.activity.UserAgreementActivity;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.others.glide.GlideApp;
import cn.cynevik.calendar.android.pay.event.PayResultEvent;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 升级
 */
public class UpgradeFragment extends BaseFragment {

    @BindView(R.id.btn_upgrade)
    TextView btnUpgrade;
    @BindView(R.id.iv_user_avatar)
    ImageView ivUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_vip_expire)
    TextView tvVipExpire;
    @BindView(R.id.tv_vip_renew_expire)
    TextView tvVipExpireAfterRenew;
    /**
     * Read once in onCreate, so a change in VIP status only takes effect when the fragment is
     * recreated.
     */
    protected boolean isVipUser = false;

    @Override
    protected int getLayoutId() {
        // Reads isVipUser, which onCreate sets.
        return isVipUser? R.layout.fragment_upgrade_renew : R.layout.fragment_upgrade;
    }

    @Override
    protected View getTitleBarView() {
        return titleBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVipUser = Account.isCurrentVip();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so payment results are received only
        // while the view exists.
        EventBusUtils.register(this);
        if (isVipUser) {
            setTitleRes(R.string.upgrade_renew_title);
            // Only the renewal path fills in user info. In other layouts those views stay null.
            refreshUserInfo();
        } else {
            setTitleRes(R.string.upgrade);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    @OnClick(R.id.btn_upgrade)
    public void onUpgradeClick() {
        // Both dialogs need an account. Anonymous users are sent to login and must tap again once
        // they return.
        if (Account.isLoggedIn()) {
            PayDialogFragment dialog = new PayDialogFragment();
            dialog.show(getActivity().getSupportFragmentManager(), "pay_dialog");
        } else {
            ActivityUtils.start(getActivity(), LoginActivity.class);
        }
    }

    @OnClick(R.id.ex_coupon)
    public void onExCouponClick() {
        if (Account.isLoggedIn()) {
            CouponExDialogFragment dialogFragment = new CouponExDialogFragment();
            dialogFragment.show(getActivity().getSupportFragmentManager(), "coupon_dialog");
        } else {
            ActivityUtils.start(getActivity(), LoginActivity.class);
        }
    }

    @OnClick(R.id.tv_agreement)
    public void onAgreementClick() {
        UserAgreementActivity.start(getActivity(), "https://vendor.example/terms/app/advance_agreement.html");
    }

    @OnClick(R.id.tv_privacy)
    public void onPrivacyClick() {
        UserAgreementActivity.start(getActivity(), "https://vendor.example/terms/app/privacy.html");
    }

    /**
     * Delivered on the main thread so a dialog can be shown directly. Failed results are ignored
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeEvent(PayResultEvent event) {
        if (event.isSuccess()) {
            UpgradeSuccessDialogFragment dialog = new UpgradeSuccessDialogFragment();
            dialog.show(getActivity().getSupportFragmentManager(), "success_dialog");
        }
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String themeName) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (titleBarTitleTv != null) {
            titleBarTitleTv.setTextColor(getResources().getColor(R.color.white));
        }
        ActivityUtils.setStatusBarLightMode(getActivity(), false);
        return true;
    }

    private void refreshUserInfo() {
        // Checks VIP status again, and returns early when the name view was not bound because the
        // layout has no user info.
        if (!Account.isCurrentVip() || tvUserName == null) {
            return;
        }
        tvUserName.setText(WMApplication.getInstance().getAppConfig().getUserName());
        GlideApp.with(this)
                .load(WMApplication.getInstance().getAppConfig().getAvatarUrl())
                .circleCrop()
                .placeholder(R.drawable.ic_default_user_avatar)
                .error(R.drawable.ic_default_user_avatar)
                .into(ivUserAvatar);
        // Epoch milliseconds from the app config. The same value feeds both expiry lines below.
        long expire = WMApplication.getInstance().getAppConfig().getVipExpiry();
        String vipExpire = getString(R.string.vip_expire_format, DateUtils.formatChineseDate(new Date(expire)));
        SpannableStringBuilder ssb = new SpannableStringBuilder(vipExpire);
        final int colorExpire = 0xffffa71f;
        // Colours the text from fixed offset 8 to the end. For a 20-character string, characters 8
        // to 19 are coloured. The formatted text must be at least 8 characters long, or setSpan
        // throws.
        ssb.setSpan(new ForegroundColorSpan(colorExpire), 8, vipExpire.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvVipExpire.setText(ssb);

        // New expiry is the current expiry plus getRenewYears() calendar years. Calendar.add
        // clamps the day, so Feb 29 plus one year becomes Feb 28.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(expire);
        calendar.add(Calendar.YEAR, getRenewYears());
        String vipExpireRenew = getString(R.string.upgrade_renew_vip_expire, DateUtils.formatChineseDate(calendar.getTime()));
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(vipExpireRenew);
        // Same highlighting as above, but starting at offset 12 of the renewal text.
        ssb2.setSpan(new ForegroundColorSpan(colorExpire), 12, vipExpireRenew.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvVipExpireAfterRenew.setText(ssb2);
    }

    /**
     * One year by default. NewYearUpgradeFragment overrides this to return 2.
     */
    protected int getRenewYears(){
        return 1;
    }
}
