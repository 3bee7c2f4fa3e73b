/*
 * Screen with one button that either sends a logged-out user to the login screen or asks
 * AccountPresenter for VIP, then shows the result. onResume and onNewIntent re-read the login
 * state, so the button label is current again after the user returns from login. onVipLoaded and
 * onVipError are the presenter's callbacks to this view. The presenter is created in onCreate and
 * disposed in onDestroy.
 */
package cn.cynevik.calendar.android.more.active.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.account.contract.AccountPresenter;
import cn.cynevik.calendar.android.account.contract.LoginContract;
import cn.cynevik.calendar.android.api.gson.ActivityGetVipResult;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

public class GetVIPActivity extends AppCompatActivity implements LoginContract.VipView {

    private AccountPresenter presenter;

    @BindView(R.id.get_vip)
    TextView getVipTv;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    View toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
        // The status bar is made transparent before the layout is set; adjustToolbarPadding below
        // then pushes the toolbar's contents down by the status bar height so they are not
        // covered.
        ActivityUtils.setStatusBarTransparent(this, true);
        setContentView(R.layout.activity_get_vip);
        // Binding must come before adjustToolbarPadding, the title text and updateVipState, which
        // all read the bound fields.
        ButterKnife.bind(this);
        adjustToolbarPadding(toolbar);
        tvTitle.setText(R.string.app_name);
        presenter = new AccountPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVipState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateVipState();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.dispose();
        }
        super.onDestroy();
    }

    void updateVipState() {
        if (getVipTv != null) {
            if (Account.isLoggedIn()) {
                getVipTv.setText(R.string.activity_get_vip_now);
            } else {
                getVipTv.setText(R.string.activity_get_vip_login);
            }
        }
    }

    @OnClick(R.id.iv_left)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.get_vip)
    public void onGetVipClick() {
        // A logged-out user goes to login; the label switches to the logged-in text on the next
        // onResume.
        if (!Account.isLoggedIn()) {
            ActivityUtils.startActivity(this, LoginActivity.class);
        } else {
            // Only reached when logged in; the outcome arrives later through onVipLoaded or
            // onVipError.
            presenter.fetchVip();
        }
    }

    @Override
    public void onVipLoaded(ActivityGetVipResult result) {
        // On success the button is disabled so the same request cannot be sent again from this
        // screen; on a failed result the result's error message is shown and the button stays
        // usable.
        if (result.isOk()) {
            getVipTv.setText(R.string.activity_get_vip_done);
            getVipTv.setEnabled(false);
            ToastUtils.showToastRes(this, R.string.activity_get_vip_ok_tip);
        } else {
            ToastUtils.showToastText(this, result.getErrmsg());
        }
    }

    @Override
    public void onVipError(Throwable t) {
        ToastUtils.showToastText(this, t.getMessage());
    }


    /**
     * 调整ToolBar的padding
     */
    protected void adjustToolbarPadding(View toolbar) {
        if (toolbar != null) {
            int statusBarHeight = ActivityUtils.getStatusBarHeight(this);

            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            // Height and top padding both grow by the status bar height, e.g. a 56px toolbar under
            // a 24px status bar becomes 80px tall with 24px more top padding, keeping the contents
            // below the bar.
            layoutParams.height += statusBarHeight;
            toolbar.setLayoutParams(layoutParams);

            int paddingLeft = toolbar.getPaddingLeft();
            int paddingTop = toolbar.getPaddingTop();
            int paddingRight = toolbar.getPaddingRight();
            int paddingBottom = toolbar.getPaddingBottom();
            toolbar.setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom);
        }
    }

}
