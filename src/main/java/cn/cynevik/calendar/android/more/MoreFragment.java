/*
 * Shows the signed-in user's name, avatar, VIP expiry and usage counters, and sends taps on to the
 * login, profile, activity list, share, upgrade and settings screens. onActivityCreated fills the
 * header, creates the AccountPresenter, registers on the event bus and asks for statistics. The
 * presenter answers through onAccountInfoLoaded, which writes the counters. Login, logout,
 * schedule, plan and subscription events repeat that refresh. The header reacts to overscroll
 * drags by sliding two images and fading the title bar. onDestroyView unregisters from the bus and
 * disposes the presenter.
 */
package cn.cynevik.calendar.android.more;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.account.activity.UserInfoActivity;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.account.event.LoginInfoEvent;
import cn.cynevik.calendar.android.account.event.MessageEvent;
import cn.cynevik.calendar.android.account.event.RegisterEvent;
import cn.cynevik.calendar.android.account.stats.PagingState;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.TitleBarFragment;
import cn.cynevik.calendar.android.more.active.activity.ActiveListActivity;
import cn.cynevik.calendar.android.more.active.event.ActiveConstants;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.activity.SettingsActivity;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.notice.model.NoticeId;
import cn.cynevik.calendar.android.others.glide.GlideApp;
import cn.cynevik.calendar.android.pay.activity.UpgradeActivity;
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent;
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.NetworkUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends TitleBarFragment implements LoginContract.AccountInfoView {

    @BindView(R.id.iv_user_avatar)
    ImageView ivUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_uid)
    TextView tvUid;
    @BindView(R.id.tv_used_day)
    TextView tvUsedDay;
    @BindView(R.id.tv_schedule_count)
    TextView tvScheduleCount;
    @BindView(R.id.tv_subscription_count)
    TextView tvSubscriptionCount;
    @BindView(R.id.tv_todo_count)
    TextView tvTodoCount;
    @BindView(R.id.tv_vip_expire)
    TextView tvVipExpire;
    @BindView(R.id.tv_upgrade)
    TextView tvUpgrade;
    @BindView(R.id.active_red_circle)
    View redCircle;
    @BindView(R.id.tv_activity)
    TextView tvActivity;
    @BindView(R.id.activity_anim_view)
    LottieAnimationView activityLottieView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.bg_wave)
    ImageView bgWave;
    @BindView(R.id.top_behind_bg)
    View topBehindBg;
    @BindView(R.id.iv_right)
    ImageView navSettings;
    @BindView(R.id.ball_s)
    ImageView ballSmall;
    @BindView(R.id.ball_l)
    ImageView ballLarge;
    @BindView(R.id.bottom_bar)
    View bottomBar;
    @BindView(R.id.title_bar_bg)
    View titleBarBg;

    /**
     * Created in onActivityCreated. loadAccountStats dereferences it, so no stats request may
     * happen before then.
     */
    private AccountPresenter presenter;

    /**
     * Holds the wave color from the most recent applyTheme call.
     */
    private int accentColor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyStatusBarPadding(titleBarBg);
        hideBackButton();
        setTitleRes(R.string.app_name);
        setRightIcon(R.drawable.ic_nav_setting);
        // Created before loadAccountStats runs below, because that call goes straight into the
        // presenter.
        presenter = new AccountPresenter(this);
        //register event bus
        EventBusUtils.register(this);
        // Registering before the first load means a login or logout posted from now on triggers
        // another refresh.
        updateUserInfo();
        loadAccountStats();
        // setup refresh view
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnablePureScrollMode(true);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {
                // Integer division halves the offset and the two balls move in opposite
                // directions. An offset of 7 gives 3 and -3, because Java truncates toward zero.
                ballSmall.setTranslationX(offset / 2);
                ballLarge.setTranslationX(-offset / 2);
            }

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                ballSmall.setTranslationX(offset / 2);
                ballLarge.setTranslationX(-offset / 2);
                // A zero or upward offset restores a fully opaque title bar.
                if (offset <= 0) {
                    titleBar.setAlpha(1);
                } else {
                    // The title fades out over two thirds of the wave height. With a wave 300 px
                    // tall, h is 200, so an offset of 100 gives alpha 0.5. An offset of 250 is
                    // clamped to 200 and gives alpha 0.
                    final float h = bgWave.getHeight() / 1.5f;
                    float p = Math.min(offset, h) / h;
                    float a = 1 - p;
                    titleBar.setAlpha(a);
                }
            }
        });
        // The badge is shown exactly when isFeatureDisabled returns true on a fresh AppSettings.
        AppSettings appSettings = new AppSettings(getActivity());
        showActivityBadge(appSettings.isFeatureDisabled());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no later bus callback reaches the view fields while the view
        // is being torn down.
        EventBusUtils.unregister(this);
        super.onDestroyView();
        // The presenter is null if onActivityCreated never ran, so the check prevents a
        // NullPointerException here.
        if (presenter != null) {
            presenter.dispose();
        }
    }

    private void updateUserInfo() {
        // A non-empty token counts as signed in. The name and avatar URL come from the app config,
        // and the UID line shows the token text.
        if (!TextUtils.isEmpty(Account.getCurrentToken())) {
            tvUserName.setText(WMApplication.getInstance().getAppConfig().getUserName());
            tvUid.setText("UID: " + Account.getCurrentToken());
            tvUid.setVisibility(View.VISIBLE);
            // The circular crop shows the default avatar while loading and again on error, so a
            // failed load still leaves a sensible picture.
            GlideApp.with(this)
                    .load(WMApplication.getInstance().getAppConfig().getAvatarUrl())
                    .circleCrop()
                    .placeholder(R.drawable.ic_default_user_avatar)
                    .error(R.drawable.ic_default_user_avatar)
                    .into(ivUserAvatar);
        } else {
            tvUserName.setText(getString(R.string.login_text));
            ivUserAvatar.setImageResource(R.drawable.ic_default_user_avatar);
            tvUid.setVisibility(View.GONE);
        }
        if (WMApplication.getInstance().getAppConfig().isVip()) {
            long vipExpire = WMApplication.getInstance().getAppConfig().getVipExpiry();
            String strExpire = getString(R.string.vip_expire_format, DateUtils.formatChineseDate(new Date(vipExpire)));
            SpannableStringBuilder builder = new SpannableStringBuilder(strExpire);
            ForegroundColorSpan span = new ForegroundColorSpan(0xFF1E82D2);
            // Only the part from index 8 to the end is tinted; the first eight characters keep the
            // normal text color. The formatted string must be at least 8 characters long, or
            // setSpan throws.
            builder.setSpan(span, 8, strExpire.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvVipExpire.setText(builder);
            tvVipExpire.setVisibility(View.VISIBLE);
            tvUpgrade.setText(getString(R.string.upgrade_renew));
        } else {
            tvVipExpire.setVisibility(View.GONE);
            tvUpgrade.setText(getString(R.string.upgrade_version));
        }
    }

    private void loadAccountStats() {
        // The results come back through onAccountInfoLoaded; this method writes nothing itself.
        presenter.loadStatistics();
    }

    @Override
    public void onAccountInfoLoaded(PagingState state) {
        // The install day count gets the day unit appended, so 12 becomes "12天". The other three
        // counters are plain numbers.
        String usedDay = state.getInstallDays() + "天";
        tvUsedDay.setText(usedDay);
        tvScheduleCount.setText(String.valueOf(state.getScheduleCount()));
        tvSubscriptionCount.setText(String.valueOf(state.getSubscriptionCount()));
        tvTodoCount.setText(String.valueOf(state.getPlanCount()));
    }

    @OnClick({R.id.iv_user_avatar, R.id.tv_user_name})
    public void onUserClick(View v) {
        // Uses the same empty-token test as updateUserInfo, so a tap leads to login when the
        // header says logged out.
        if (TextUtils.isEmpty(Account.getCurrentToken())) {
            ActivityUtils.start(getActivity(), LoginActivity.class);
        } else {
            ActivityUtils.start(getActivity(), UserInfoActivity.class);
        }
    }

    @OnClick(R.id.item_activity_layout)
    public void onActivityClick() {
        // When offline, a toast is shown and nothing else changes: no screen opens and the badge
        // stays.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastRes(getActivity(), R.string.network_disconnect);
            return;
        }
        ActivityUtils.start(getActivity(), ActiveListActivity.class);
        AppSettings appSettings = new AppSettings(getActivity());
        // This matches the condition under which the badge was shown. Opening the list stores the
        // animation flag as off, hides the badge here and posts ActiveConstants so other
        // subscribers can react.
        if (appSettings.isFeatureDisabled()) {
            appSettings.setMoreActivityAnim(false);
            showActivityBadge(false);
            EventBusUtils.post(new ActiveConstants());
        }
    }

    @OnClick(R.id.item_contact_layout)
    public void onContactClick() {
        ActivityUtils.share(getActivity(), getString(R.string.share_app), getString(R.string.share_app_desc));
    }

    @OnClick(R.id.item_upgrade_layout)
    public void onUpgradeClick() {
        ActivityUtils.start(getActivity(), UpgradeActivity.class);
    }

    @Override
    protected void onRightClick(View v) {
        ActivityUtils.start(getActivity(), SettingsActivity.class);
    }

    @Override
    public boolean applyTheme(ThemeAttrs theme, String tag) {
        // The base theming runs first, then the header parts are recolored. The null check skips
        // the recoloring when the title bar is not available.
        super.applyTheme(theme, tag);
        if (titleBar != null) {
            int drawColor = theme.getMoreTopWaveColor();
            accentColor = drawColor;
            // The title bar is made transparent so the colored titleBarBg behind it shows through.
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            titleBarBg.setBackgroundColor(theme.getMoreTopBarColor());
            topBehindBg.setBackgroundColor(drawColor);
            navSettings.setImageResource(R.drawable.ic_nav_setting);
            navSettings.setImageTintList(ColorStateList.valueOf(theme.getMoreTopBarTextColor()));
            // The overscroll area uses the same wave color as the header background, so stretching
            // shows no color seam.
            refreshLayout.setPrimaryColors(new int[]{drawColor});
            if (titleBarTitleTv != null) {
                titleBarTitleTv.setTextColor(theme.getMoreTopBarTextColor());
            }
            ballSmall.setImageResource(theme.getMoreTopBallSmall());
            ballLarge.setImageResource(theme.getMoreTopBallBig());
            bottomBar.setBackgroundColor(theme.getMoreBottomBarBg());
        }
        return true;
    }

    /**
     * All subscribers run on the main thread because each one touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInfoEvent(LoginInfoEvent event) {
        updateUserInfo();
        loadAccountStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(RegisterEvent event) {
        updateUserInfo();
        loadAccountStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserNameChangeEvent(MessageEvent event) {
        // Updates only the name label from the event text, without reading the app config again or
        // reloading stats.
        tvUserName.setText(event.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleChangeEvent(ScheduleEvent event) {
        loadAccountStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(NoticeId id) {
        // Guards against a tvUsedDay that unbind has already set to null.
        if (tvUsedDay != null) {
            // Here days used comes from getInstallDays(), not from PagingState.
            String usedDay = presenter.getInstallDays() + "天";
            tvUsedDay.setText(usedDay);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanUpdateEvent(PlanRefreshEvent event) {
        loadAccountStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptChangeEvent(SubscriptionChangeEvent event) {
        loadAccountStats();
    }

    /**
     * Passing true swaps the text label for the Lottie animation and the red dot; passing false
     * swaps them back.
     */
    private void showActivityBadge(boolean show) {
        if (show) {
            tvActivity.setVisibility(View.GONE);
            activityLottieView.setVisibility(View.VISIBLE);
            redCircle.setVisibility(View.VISIBLE);
        } else {
            tvActivity.setVisibility(View.VISIBLE);
            activityLottieView.setVisibility(View.GONE);
            redCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The animation plays only when the page becomes visible and the badge animation is
        // showing. The null check covers calls that arrive before the views are bound.
        if (isVisibleToUser && activityLottieView != null && activityLottieView.getVisibility() == View.VISIBLE) {
            activityLottieView.playAnimation();
        }
    }
}
