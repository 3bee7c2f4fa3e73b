/*
 * Shows the reminder home screen: one highlighted reminder on a top card, with the other reminders
 * in a list below it. Every reload goes through refresh, which asks the presenter for the current
 * sid's data. The presenter answers in onSiblingsLoaded, which fills the adapter, shows or hides
 * the top card, updates the launcher badge and the empty view. Reminder change, update, refresh,
 * login, logout and NoticeId events all trigger refresh. The subscription is registered in
 * onActivityCreated and removed in onDestroyView. applyTheme restyles the same views and depends
 * on topReminder and on the divider added first to the list.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.event.LoginInfoEvent;
import cn.cynevik.calendar.android.account.event.RegisterEvent;
import cn.cynevik.calendar.android.base.TitleBarFragment;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.model.SwitchState;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.notice.model.NoticeId;
import cn.cynevik.calendar.android.reminder.DividerDecoration;
import cn.cynevik.calendar.android.reminder.ReminderManager;
import cn.cynevik.calendar.android.reminder.activity.ReminderAddActivity;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;
import cn.cynevik.calendar.android.reminder.adapter.ReminderAdapter;
import cn.cynevik.calendar.android.reminder.event.ReminderChangedEvent;
import cn.cynevik.calendar.android.reminder.event.ReminderRefreshEvent;
import cn.cynevik.calendar.android.reminder.event.ReminderUpdateEvent;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailContract;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailPresenterImpl;
import cn.cynevik.calendar.android.reminder.type.ReminderHolder;
import cn.cynevik.calendar.android.reminder.view.ReminderConstraintLayout;
import cn.cynevik.calendar.android.reminder.view.ReminderDaysNumView;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonEmptyView;

import java.util.Collections;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReminderMainFragment extends TitleBarFragment implements ReminderDetailContract.SiblingsView, com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.top_layout)
    View mTopLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.first_content)
    TextView mFirstContentTv;

    @BindView(R.id.first_date)
    TextView mFirstDateTv;

    @BindView(R.id.first_day)
    ReminderDaysNumView daysNumView;

    @BindView(R.id.top_card_layout)
    View topCardLayout;

    @BindView(R.id.tv_day_unit)
    TextView tvDayUnit;

    @BindView(R.id.theme_img)
    ImageView themeIv;

    @BindView(R.id.iv_right)
    ImageView navAdd;

    @BindView(R.id.empty_view)
    CommonEmptyView emptyView;

    @BindView(R.id.top_card_view)
    View topCardShadowView;

    @BindView(R.id.list_card_view)
    View listCardShadowView;

    @BindView(R.id.reminder_main_layout)
    ReminderConstraintLayout reminderConstraintLayout;

    /**
     * Created in onActivityCreated, so refresh must not be called before then.
     */
    ReminderDetailContract.DetailPresenter presenter;

    ReminderAdapter adapter;
    /**
     * Built in onActivityCreated and read for the badge switch and the app theme.
     */
    private AppSettings settings;

    /**
     * Set by showTopCard and read by the top card click, applyTheme and the badge switch handler.
     * onSiblingsLoaded does not clear it when it hides the top card, so it can still hold the
     * previous reminder.
     */
    private Reminder topReminder;

    @Override
    protected int getLayoutId() {
        return R.layout.reminder_frag_main_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideBackButton();
        setTitleRes(R.string.reminder_main_title);
        setRightIcon(R.drawable.ic_nav_add);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider must stay the first decoration, because applyTheme reads it back with
        // getItemDecorationAt(0) and casts it to DividerDecoration.
        DividerDecoration divider = new DividerDecoration(getResources().getDrawable(R.drawable.reminder_list_divider),
                ActivityUtils.dpToPx(12.0f));
        mRecyclerView.addItemDecoration(divider);

        adapter = new ReminderAdapter();
        adapter.setOnItemClickListener(this);
        adapter.bindToRecyclerView(mRecyclerView);

        presenter = new ReminderDetailPresenterImpl(this, ReminderManager.getDataSource());

        settings = new AppSettings(getActivity());

        // The first load is requested before the bus registration below, so events posted in
        // between are not received.
        refresh();

        EventBusUtils.register(this);

        if (getActivity() != null) {
            // getRealSize gives the full display size, which is used for the image height; the
            // width comes from the display metrics.
            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);

            ViewGroup.LayoutParams lp = themeIv.getLayoutParams();
            lp.width = getActivity().getResources().getDisplayMetrics().widthPixels; // 屏幕宽（像素，如：480px）
            lp.height = point.y;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onActivityCreated; after the view is gone, no event
        // can call refresh on views that are no longer bound.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onSiblingsLoaded(ReminderHolder holder) {
        // A null list is replaced with an empty one, so the adapter always gets a list.
        if (holder.getReminders() != null) {
            adapter.setNewData(holder.getReminders());
        } else {
            adapter.setNewData(Collections.<Reminder>emptyList());
        }
        if (holder.getReminder() != null) {
            mTopLayout.setVisibility(View.VISIBLE);
            topCardShadowView.setVisibility(View.VISIBLE);
            showTopCard(holder.getReminder());
            // The badge shows the top reminder's days left, clamped at zero: -3 becomes 0 and 5
            // stays 5. With no top reminder, the badge is set to 0 rather than removed.
            if (settings.isReminderBadger()) {
                int daysLeft = holder.getReminder().getDaysLeft();
                if (daysLeft < 0) {
                    daysLeft = 0;
                }
                ShortcutBadger.applyCount(getActivity(), daysLeft);
            }
        } else {
            mTopLayout.setVisibility(View.GONE);
            topCardShadowView.setVisibility(View.INVISIBLE);
            if (settings.isReminderBadger()) {
                ShortcutBadger.applyCount(getActivity(), 0);
            }
        }
        // The layout may collapse only when the holder reports data.
        reminderConstraintLayout.setCanCollapse(holder.hasData());
        // INVISIBLE keeps the shadow's space in the layout, while the top layout above uses GONE.
        listCardShadowView.setVisibility(adapter.isDataEmpty() ? View.INVISIBLE : View.VISIBLE);
        // This must run after mTopLayout's visibility is set above, because updateEmptyView reads
        // it.
        updateEmptyView();
    }

    @Override
    public void onSiblingsError(Throwable error) {
        // Only the error's message is shown, and the current list and card stay as they are.
        ToastUtils.showToastText(getActivity(), error.getMessage());
    }

    /**
     * Records the reminder so that a click on the card or a later theme change refers to the same
     * one.
     */
    public void showTopCard(Reminder reminder) {
        topReminder = reminder;
        mFirstContentTv.setText(reminder.getContentSuffix());
        mFirstDateTv.setText(reminder.formatDateLabel(false));
        daysNumView.setNumber(reminder.getDisplayDays(), getDaysNumMode(reminder));
    }

    // display mode depends on whether the day has passed and on the app theme
    private int getDaysNumMode(Reminder reminder) {
        int appTheme = settings.getAppTheme();
        // A reminder with zero days left takes the first branch. With theme 0: 0 days gives 3 and
        // 5 days gives 2. With any other theme: -1 days gives 1 and 5 days gives 0.
        if (reminder.getDaysLeft() <= 0) {
            return appTheme == 0 ? 3 : 1;
        } else {
            return appTheme == 0 ? 2 : 0;
        }
    }

    /**
     * These three handlers declare no thread mode, so EventBus calls them on the posting thread;
     * the handlers below ask for the main thread.
     */
    @Subscribe
    public void onReminderAddEvent(ReminderChangedEvent event) {
        refresh();
    }

    @Subscribe
    public void onReminderUpdateEvent(ReminderUpdateEvent event) {
        refresh();
    }

    @Subscribe
    public void onReminderDeleteEvent(ReminderRefreshEvent event) {
        refresh();
    }

    private void loadReminders() {
        presenter.loadDetailWithSiblings(Account.getCurrentSid());
    }

    /**
     * Clicks are ignored until showTopCard has run at least once.
     */
    @OnClick(R.id.top_card_view)
    public void onTopCardClick() {
        if (topReminder != null) {
            ReminderDetailActivity.start(getActivity(), topReminder.getReminderId());
        }
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseAdapter, View view, int position) {
        // The position indexes the adapter's current data list, whose items are Reminders set in
        // onSiblingsLoaded.
        Reminder model = (Reminder) baseAdapter.getData().get(position);
        ReminderDetailActivity.start(getActivity(), model.getReminderId());
    }

    @Override
    protected void onRightClick(View v) {
        // After a successful save, ReminderAddFragment posts ReminderChangedEvent, which brings
        // this screen back through refresh.
        ActivityUtils.startActivity(getActivity(), ReminderAddActivity.class);
    }

    /**
     * The result arrives through onSiblingsLoaded or onSiblingsError, not as a return value.
     */
    private void refresh() {
        loadReminders();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean plainTheme = ThemeAttrs.isPlainTheme(settings.getAppTheme());
            // The empty view is shown only when the theme is plain and the top card is not
            // visible; CommonEmptyView's setVisibility takes a boolean.
            emptyView.setVisibility(plainTheme && mTopLayout.getVisibility() != View.VISIBLE);
        }
    }

    @Override
    public boolean applyTheme(ThemeAttrs themeAttrs, String flag) {
        super.applyTheme(themeAttrs, flag);
        // The view styling runs only when the views are bound, but updateEmptyView below still
        // runs when they are not.
        if (topCardLayout != null) {
            // The layout draws its own default image only when the theme has none.
            reminderConstraintLayout.setShowDefaultImage(!themeAttrs.hasDefaultImage());
            if (themeAttrs.isBlueTheme()) {
                // The blue theme uses a fixed drawable, while other themes get a rounded rectangle
                // of the theme's card color with radius 4.0f.
                topCardLayout.setBackgroundResource(R.drawable.reminder_top_bg);
            } else {
                topCardLayout.setBackground(ContextExtensionsKt.roundRectDrawable(themeAttrs
                        .getReminderTopCardColor(), 4.0f));
            }
            mFirstContentTv.setTextColor(themeAttrs.getReminderTopCardTitleTextColor());
            mFirstDateTv.setTextColor(themeAttrs.getReminderTopCardDateTextColor());
            tvDayUnit.setTextColor(themeAttrs.getReminderTopCardDayUnitTextColor());
            if (topReminder != null) {
                // The number is redrawn because getDaysNumMode depends on the app theme.
                daysNumView.setNumber(topReminder.getDisplayDays(), getDaysNumMode(topReminder));
            }
            adapter.applyTheme(themeAttrs, flag);
            mRecyclerView.setBackground(ContextExtensionsKt.roundRectDrawable(themeAttrs.getReminderListCardColor(),
                    4.0f));

            // This cast depends on the divider being the first decoration, as set up in
            // onActivityCreated.
            DividerDecoration divider = (DividerDecoration) mRecyclerView.getItemDecorationAt(0);
            divider.setDivider(getResources().getDrawable(themeAttrs.getReminderListCardLineRes()));

            if (themeAttrs.hasDefaultImage()) {
                themeIv.setImageResource(themeAttrs.getDefaultImage());
            } else {
                themeIv.setImageDrawable(null);
            }
            // The image view is GONE when the theme has no default image, so it takes no space.
            themeIv.setVisibility(themeAttrs.hasDefaultImage() ? View.VISIBLE : View.GONE);
            navAdd.setImageResource(R.drawable.ic_nav_add);
            navAdd.setImageTintList(ColorStateList.valueOf(themeAttrs.getMainTopBarTextColor()));
        }
        updateEmptyView();
        // True is returned in every case, including when the views were not bound.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInfoEvent(LoginInfoEvent loginInfoEvent) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(RegisterEvent logoutEvent) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(NoticeId noticeId) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReminderBadgerSwitchEvent(SwitchState switchState) {
        // This handler uses the switch state from the event instead of settings.isReminderBadger.
        // When the switch is off, or no top reminder was ever shown, the badge is removed rather
        // than set to 0.
        if (switchState.isEnabled() && topReminder != null) {
            int daysLeft = topReminder.getDaysLeft();
            if (daysLeft < 0) {
                daysLeft = 0;
            }
            ShortcutBadger.applyCount(getActivity(), daysLeft);
        } else {
            ShortcutBadger.removeCount(getActivity());
        }
    }
}
