/*
 * Connects MoreFragment's annotated fields and click methods to the views under the given root.
 * The constructor lets the base binding run first, then looks up each id and assigns the field. A
 * view that is missing or of the wrong type fails with the quoted field or method description.
 * Five clickable views get debouncing listeners that forward to the fragment, and they are kept so
 * unbind can detach those listeners later. unbind clears the fields and listeners once and then
 * hands over to the base binding.
 */
package cn.cynevik.calendar.android.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MoreFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private MoreFragment target;

    /**
     * The five clickable views are kept only so unbind can remove their listeners.
     */
    private View viewUserAvatar;
    private View viewUserName;
    private View viewActivityItem;
    private View viewContactItem;
    private View viewUpgradeItem;

    public MoreFragment_ViewBinding(final MoreFragment target, View source) {
        // The base class binds its own fields before this class binds MoreFragment's.
        super(target, source);
        this.target = target;

        View view;
        // The description string appears in the exception when the id is not found. Both avatar
        // and name tap into onUserClick.
        view = Utils.findRequiredView(source, R.id.iv_user_avatar, "field 'ivUserAvatar' and method 'onUserClick'");
        // castView checks that the found view really is an ImageView before assigning it.
        target.ivUserAvatar = Utils.castView(view, R.id.iv_user_avatar, "field 'ivUserAvatar'", ImageView.class);
        viewUserAvatar = view;
        // The debouncing listener drops extra taps that arrive before the first one is handled, so
        // a double tap opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUserClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName' and method 'onUserClick'");
        target.tvUserName = Utils.castView(view, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        viewUserName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUserClick(v);
            }
        });
        // findRequiredViewAsType combines the lookup and the type check for fields that have no
        // click method.
        target.tvUid = Utils.findRequiredViewAsType(source, R.id.tv_uid, "field 'tvUid'", TextView.class);
        target.tvUsedDay = Utils.findRequiredViewAsType(source, R.id.tv_used_day, "field 'tvUsedDay'", TextView.class);
        target.tvScheduleCount = Utils.findRequiredViewAsType(source, R.id.tv_schedule_count, "field 'tvScheduleCount'", TextView.class);
        target.tvSubscriptionCount = Utils.findRequiredViewAsType(source, R.id.tv_subscription_count, "field 'tvSubscriptionCount'", TextView.class);
        target.tvTodoCount = Utils.findRequiredViewAsType(source, R.id.tv_todo_count, "field 'tvTodoCount'", TextView.class);
        target.tvVipExpire = Utils.findRequiredViewAsType(source, R.id.tv_vip_expire, "field 'tvVipExpire'", TextView.class);
        target.tvUpgrade = Utils.findRequiredViewAsType(source, R.id.tv_upgrade, "field 'tvUpgrade'", TextView.class);
        // Bound as a plain View, so no cast is needed.
        target.redCircle = Utils.findRequiredView(source, R.id.active_red_circle, "field 'redCircle'");
        target.tvActivity = Utils.findRequiredViewAsType(source, R.id.tv_activity, "field 'tvActivity'", TextView.class);
        target.activityLottieView = Utils.findRequiredViewAsType(source, R.id.activity_anim_view, "field 'activityLottieView'", LottieAnimationView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.bgWave = Utils.findRequiredViewAsType(source, R.id.bg_wave, "field 'bgWave'", ImageView.class);
        target.topBehindBg = Utils.findRequiredView(source, R.id.top_behind_bg, "field 'topBehindBg'");
        target.navSettings = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'navSettings'", ImageView.class);
        target.ballSmall = Utils.findRequiredViewAsType(source, R.id.ball_s, "field 'ballSmall'", ImageView.class);
        target.ballLarge = Utils.findRequiredViewAsType(source, R.id.ball_l, "field 'ballLarge'", ImageView.class);
        target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
        target.titleBarBg = Utils.findRequiredView(source, R.id.title_bar_bg, "field 'titleBarBg'");
        // A method-only binding: the view gets a click listener but no fragment field.
        view = Utils.findRequiredView(source, R.id.item_activity_layout, "method 'onActivityClick'");
        viewActivityItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onActivityClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_contact_layout, "method 'onContactClick'");
        viewContactItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContactClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_upgrade_layout, "method 'onUpgradeClick'");
        viewUpgradeItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpgradeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MoreFragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields is what the null checks in MoreFragment's bus handlers and
        // visibility hint guard against.
        target.ivUserAvatar = null;
        target.tvUserName = null;
        target.tvUid = null;
        target.tvUsedDay = null;
        target.tvScheduleCount = null;
        target.tvSubscriptionCount = null;
        target.tvTodoCount = null;
        target.tvVipExpire = null;
        target.tvUpgrade = null;
        target.redCircle = null;
        target.tvActivity = null;
        target.activityLottieView = null;
        target.refreshLayout = null;
        target.bgWave = null;
        target.topBehindBg = null;
        target.navSettings = null;
        target.ballSmall = null;
        target.ballLarge = null;
        target.bottomBar = null;
        target.titleBarBg = null;

        // Detaching the listeners stops a late tap from calling into a fragment whose fields are
        // already null.
        viewUserAvatar.setOnClickListener(null);
        viewUserAvatar = null;
        viewUserName.setOnClickListener(null);
        viewUserName = null;
        viewActivityItem.setOnClickListener(null);
        viewActivityItem = null;
        viewContactItem.setOnClickListener(null);
        viewContactItem = null;
        viewUpgradeItem.setOnClickListener(null);
        viewUpgradeItem = null;

        // The base unbind runs last, after this class's own cleanup.
        super.unbind();
    }
}
