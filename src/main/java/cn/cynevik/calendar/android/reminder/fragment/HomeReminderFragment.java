/*
 * Runs the reminder home page, which has a highlighted top card, a list of today's reminders and a
 * full list, all filled from a RemindListWrapper that ReminderLoader hands to onDataLoaded.
 * onActivityCreated sets up both adapters, the presenter and the scroll listener, asks for the
 * first load and then registers on the event bus, whose refresh events each call refreshData
 * again. A one-second RxJava ticker keeps the top card's countdown and the today list current. It
 * is restarted after every load and on resume, and stopped on pause and when the view is
 * destroyed. currentReminder, set by showTopCard, is shared by that ticker and the top-card click.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.base.BaseHomeFragment;
import cn.cynevik.calendar.android.reminder.RecycleViewItemDivider;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;
import cn.cynevik.calendar.android.reminder.adapter.ReminderListAdapter;
import cn.cynevik.calendar.android.reminder.adapter.ReminderTodayListAdapter;
import cn.cynevik.calendar.android.view.CommonEmptyView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.cynevik.calendar.android.more.settings.model.SwitchState;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.others.glide.GlideApp;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import cn.cynevik.calendar.android.reminder.model.RemindListWrapper;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDataListener;
import cn.cynevik.calendar.android.reminder.presenter.ReminderLoader;
import cn.cynevik.calendar.android.reminder.presenter.ReminderPresenter;
import cn.cynevik.calendar.android.reminder.event.ReminderChangedEvent;
import cn.cynevik.calendar.android.reminder.event.ReminderUpdateEvent;
import cn.cynevik.calendar.android.reminder.event.ReminderRefreshEvent;
import cn.cynevik.calendar.android.reminder.repository.AppRepository;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;
import cn.cynevik.calendar.android.util.TimeUtils;
import cn.cynevik.calendar.android.event.TimeTickEvent;
import cn.cynevik.calendar.android.event.TodayChangeEvent;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.event.RefreshDataEvent;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeReminderFragment extends BaseHomeFragment implements ReminderDataListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.empty_view)
    CommonEmptyView emptyView;
    @BindView(R.id.iv_today_sign)
    ImageView ivTodaySign;
    @BindView(R.id.iv_top_card_bg)
    ImageView ivTopCardBg;
    @BindView(R.id.iv_today_card_mark)
    ImageView iv_today_card_mark;
    @BindView(R.id.first_content)
    TextView mFirstContentTv;
    @BindView(R.id.first_date)
    TextView mFirstDateTv;
    ReminderListAdapter listAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.today_recycler_view)
    RecyclerView mTodayRecyclerView;
    ReminderTodayListAdapter todayListAdapter;
    @BindView(R.id.list_top_line)
    View list_top_line;
    @BindView(R.id.list_card_shadow_view)
    View listCardShadowView;
    @BindView(R.id.list_scroll_view)
    NestedScrollView listScrollView;
    @BindView(R.id.tv_day_unit)
    TextView tvDayUnit;
    @BindView(R.id.tv_widget_day)
    TextView tvDaysNum;
    @BindView(R.id.tv_hour_unit)
    TextView tvHourUnit;
    @BindView(R.id.tv_min_unit)
    TextView tvMinUnit;
    @BindView(R.id.tv_sec_unit)
    TextView tvSecUnit;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.today_card_view)
    View today_card_view;
    @BindView(R.id.top_card_shadow_view)
    View topCardShadowView;
    View lastView = null;
    private int lastPosition = -1;
    ReminderPresenter presenter;
    /**
     * The running one-second ticker, or null. startCountdown always disposes the old one before
     * storing a new one.
     */
    Disposable countdownDisposable;
    /**
     * Set only in showTopCard. It is read by each countdown tick and by onTopCardClick.
     */
    private Reminder currentReminder;
    private final int initialValue = 0;
    private boolean isFirstLoad = false;
    /**
     * True while the applied theme's id is 21. While it is set, the scroll listener leaves the top
     * line's visibility untouched.
     */
    private boolean isSpecialMode;
    private AppSettings settings;

    /**
     * canScrollVertically(-1) is false only when the view is at its top, for example at scrollY 0,
     * so the line above the list shows only after the user has scrolled down.
     */
    private void updateTopLineVisibility(NestedScrollView ns, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (isSpecialMode) return;
        if (!ns.canScrollVertically(-1)) list_top_line.setVisibility(View.INVISIBLE);
        else list_top_line.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once a second on the main thread, and the tick count is ignored. The top card's clock
     * text changes only for an upcoming reminder (daysLeft >= 0 and not expired), the same case in
     * which showTopCard shows the h/m/s units. The tvTime null check covers ticks that arrive
     * after the views are unbound.
     */
    private void updateCountdown(Long aLong) throws Exception {
        if (currentReminder != null && currentReminder.getDaysLeft() >= 0 && !currentReminder.isExpired()) {
            if (tvTime != null) tvTime.setText(currentReminder.formatCountdown(false, false));
        }
        // The today list is notified on every tick so its items can redraw their own times.
        if (todayListAdapter != null) todayListAdapter.notifyIfNotEmpty();
    }

    /**
     * Stopping first means repeated calls, one per load and one per onResume, leave only one
     * ticker running. The first tick comes after one second, and an error is printed and ends the
     * stream.
     */
    private void startCountdown() {
        stopCountdown();
        countdownDisposable = Observable.interval(1L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> updateCountdown(aLong), Throwable::printStackTrace);
    }

    /**
     * Does nothing when there is no ticker or it is already disposed, so pause, destroy and
     * restart can each call it freely.
     */
    private void stopCountdown() {
        if (countdownDisposable == null) return;
        if (countdownDisposable.isDisposed()) return;
        countdownDisposable.dispose();
        countdownDisposable = null;
    }

    /**
     * Applies one load result to every section and restarts the ticker. The empty view follows
     * wrapper.isEmpty(), but contentLayout, hidden in onViewCreated, is made visible on every load
     * either way.
     */
    @Override
    public void onDataLoaded(RemindListWrapper remindListWrapper) {
        if (remindListWrapper.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        todayListAdapter.setNewData(remindListWrapper.getTodayList());
        // The today card is hidden when the today list is empty. Otherwise it is shown and its
        // mark is animated in again on each load.
        if (todayListAdapter.isDataEmpty()) today_card_view.setVisibility(View.GONE);
        else {
            today_card_view.setVisibility(View.VISIBLE);
            ActivityUtils.animateIn(iv_today_card_mark);
        }
        // A null reminder list is swapped for an empty list, so the adapter is never given null.
        if (remindListWrapper.getReminders() != null) listAdapter.setNewData(remindListWrapper.getReminders());
        else listAdapter.setNewData(Collections.emptyList());
        // The top card is filled only when the wrapper has a top reminder. Only then does
        // showTopCard replace currentReminder.
        if (remindListWrapper.getTopReminder() != null) {
            topCardShadowView.setVisibility(View.VISIBLE);
            topCardShadowView.setVisibility(View.VISIBLE);
            showTopCard(remindListWrapper.getTopReminder());
        } else {
            topCardShadowView.setVisibility(View.GONE);
            topCardShadowView.setVisibility(View.INVISIBLE);
        }
        // The list card's shadow is shown only when the list adapter holds items.
        listCardShadowView.setVisibility(listAdapter.isDataEmpty() ? View.INVISIBLE : View.VISIBLE);
        // An empty hook in this class, also called from applySkin after a theme change.
        onDataRefreshed();
        // Restarted last, so the ticks read the currentReminder that showTopCard has just set.
        startCountdown();
    }

    /**
     * A past or expired reminder shows the absolute day difference and no clock: a getDisplayDays() of
     * -3 displays "3". An upcoming one shows the day count plus the h/m/s countdown. getActivity()
     * is cast to BaseActivity without a check, so the host must be one.
     */
    public void showTopCard(Reminder remind) {
        currentReminder = remind;
        ivTodaySign.setVisibility(remind.isToday() ? View.VISIBLE : View.GONE);
        mFirstContentTv.setText(remind.getDayLabel());
        mFirstDateTv.setText(remind.formatDateLabel(false));
        if ((remind.getDaysLeft() < 0) || remind.isExpired()) {
            tvDaysNum.setText(String.valueOf(Math.abs(remind.getDisplayDays())));
            tvTime.setText("");
            tvHourUnit.setVisibility(View.INVISIBLE);
            tvMinUnit.setVisibility(View.INVISIBLE);
            tvSecUnit.setVisibility(View.INVISIBLE);
        } else {
            tvDaysNum.setText(String.valueOf(remind.getDisplayDays()));
            tvHourUnit.setVisibility(View.VISIBLE);
            tvMinUnit.setVisibility(View.VISIBLE);
            tvSecUnit.setVisibility(View.VISIBLE);
            tvTime.setText(remind.formatCountdown(false, false));
        }
        // The host activity's dark theme chooses the default card background. It is used as the
        // placeholder when there is an image URL, and as the image itself otherwise.
        int res = ((BaseActivity) getActivity()).isDarkTheme() ? R.drawable.calendar_dynamic_top_background_night : R.drawable.calendar_dynamic_top_background;
        // A reminder image is loaded with the theme background as its placeholder. Otherwise the
        // theme background is used, unless the shown title (a holiday name) matches one of two fixed names, each
        // with its own drawable. Both paths crop and round the corners by 8dp.
        if (!TextUtils.isEmpty(remind.getImageUrl())) {
            GlideApp.with(getActivity()).load(remind.getImageUrl())
                    .placeholder(res)
                    .transform(new CenterCrop(), new RoundedCorners(ActivityUtils.dp(8.0F)))
                    .into(ivTopCardBg);
        } else {
            if ("\u5143\u65e6".equals(remind.getDayLabel())) res = R.drawable.home_reminder_yd;
            else if ("\u6625\u8282".equals(remind.getDayLabel())) res = R.drawable.home_reminder_cj;
            GlideApp.with(getActivity()).load(res)
                    .transform(new CenterCrop(), new RoundedCorners(ActivityUtils.dp(8.0F)))
                    .into(ivTopCardBg);
        }
    }

    /**
     * Replaces the drawable of item decoration 0. This depends on onActivityCreated having added
     * the RecycleViewItemDivider as the first decoration, or the cast fails. The null check covers
     * a skin that is applied before the views are bound.
     */
    @Override
    public boolean applySkin(ThemeStyles themeStyles, String selectKey) {
        super.applySkin(themeStyles, selectKey);
        if (mRecyclerView != null) ((RecycleViewItemDivider) mRecyclerView.getItemDecorationAt(0)).setDrawable(getResources().getDrawable(themeStyles.getDividerRes()));
        onDataRefreshed();
        isSpecialMode = themeStyles.getThemeId() == 21;
        return true;
    }

    /**
     * Runs in this order: the adapters are bound before refreshData so that onDataLoaded finds
     * them, and the fragment registers on the event bus last. Both adapters share this fragment as
     * their click listener, and list items are separated by a divider with a 12dp value.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecycleViewItemDivider decoration = new RecycleViewItemDivider(getResources().getDrawable(R.drawable.reminder_item_div), ActivityUtils.dp(12.0F));
        mRecyclerView.addItemDecoration(decoration);
        listAdapter = new ReminderListAdapter();
        listAdapter.setOnItemClickListener(this);
        listAdapter.bindToRecyclerView(mRecyclerView);
        todayListAdapter = new ReminderTodayListAdapter();
        todayListAdapter.setOnItemClickListener(this);
        todayListAdapter.bindToRecyclerView(mTodayRecyclerView);
        // The loader reports back to this fragment through onDataLoaded and onError.
        presenter = new ReminderLoader(this, AppRepository.getInstance());
        settings = new AppSettings(getActivity());
        // The cast picks NestedScrollView's listener type for the method reference.
        listScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::updateTopLineVisibility);
        refreshData();
        EventBusUtils.register(this);
    }

    /**
     * Unregisters from the bus, stops the ticker and detaches the presenter when the views go
     * away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        stopCountdown();
        if (presenter != null) presenter.detach();
    }

    /**
     * Together with onResume, this keeps the ticker running only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    /**
     * Skipped while the page is hidden. Otherwise the full list is notified so its items can
     * redraw their times.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeTickEvent(TimeTickEvent event) {
        if (isPageHidden()) {
            return;
        }
        if (listAdapter != null) listAdapter.notifyIfNotEmpty();
    }

    /**
     * Opens the detail screen for the reminder last shown on the top card, and does nothing before
     * any top card has been shown.
     */
    @OnClick(R.id.top_card_shadow_view)
    public void onTopCardClick() {
        if (currentReminder != null) ReminderDetailActivity.start(getActivity(), currentReminder.getReminderId());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept hidden until the first onDataLoaded makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);
    }

    private void loadReminders() {
        // Loads relative to the current time, and the result comes back through onDataLoaded or
        // onError.
        presenter.load(TimeUtils.now());
    }

    private void refreshData() {
        loadReminders();
    }

    protected void onDataRefreshed() {

    }

    /**
     * Shared by both lists. The adapter argument tells which list was tapped, so the position
     * indexes that adapter's own data.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Reminder reminder = (Reminder) adapter.getData().get(position);
        ReminderDetailActivity.start(getActivity(), reminder.getReminderId());
    }

    @Override
    public void onError(Throwable e) {
        // Shows the error's message in a toast.
        ToastUtils.show(getActivity(), e.getMessage());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_reminder_fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDataEvent(RefreshDataEvent event) {
        refreshData();
    }

    /**
     * Without a thread mode, EventBus calls this on the thread that posted the event, so the
     * reload is requested from that thread.
     */
    @Subscribe
    public void onReminderAddEvent(ReminderChangedEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReminderBadgerSwitchEvent(SwitchState event) {

    }

    /**
     * Like onReminderAddEvent, this runs on the posting thread.
     */
    @Subscribe
    public void onReminderDeleteEvent(ReminderRefreshEvent event) {
        refreshData();
    }

    @Subscribe
    public void onReminderUpdateEvent(ReminderUpdateEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(TodayChangeEvent event) {
        refreshData();
    }

}
