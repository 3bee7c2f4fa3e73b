/*
 * Shows the user's schedules as one list with pinned headers, loaded through SchedulePresenter. A
 * full load covers one year back to two years ahead, and a single-month load runs when a
 * DateSelectedEvent arrives while the page is visible. onScheduleLoaded fills ScheduleListAdapter.
 * It then either scrolls to the chosen month or, after a short delay, to today, and stores in
 * isMonthMode which case ran so the title-bar right button can reload or jump to today. Scrolling
 * keeps the title and currentTime on the first visible row. Event-bus notices trigger reloads, and
 * applyTheme restyles the bar, icons and empty view.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import cn.cynevik.assistant.android.main.tab.HomeTabCandidateHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.TitleBarFragment;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.calendar.drawer.DrawerProvider;
import cn.cynevik.calendar.android.calendar.drawer.DrawerSlideListener;
import cn.cynevik.calendar.android.calendar.activity.CalendarYearPagerActivity;
import cn.cynevik.calendar.android.calendar.model.CalendarStub;
import cn.cynevik.calendar.android.calendar.model.DateSelectedEvent;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.account.event.LoginInfoEvent;
import cn.cynevik.calendar.android.account.event.RegisterEvent;
import cn.cynevik.calendar.android.notice.model.NoticeId;
import cn.cynevik.calendar.android.schedule.activity.ScheduleAddActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleSearchActivity;
import cn.cynevik.calendar.android.schedule.adapter.ScheduleListAdapter;
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract;
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter;
import cn.cynevik.calendar.android.schedule.display.ScheduleGroup;
import cn.cynevik.calendar.android.schedule.display.ScheduleItem;
import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent;
import cn.cynevik.calendar.android.subscription.event.SubscriptionChangeEvent;
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment;
import cn.cynevik.calendar.android.subscription.util.SubscriptionItem;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.StateDrawables;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonEmptyView;
import cn.cynevik.calendar.android.view.TopSmoothScroller;
import cn.cynevik.calendar.android.view.refresh.RefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own presenter view, refresh callback, row-click listener and drawer
 * provider. The refresh callback's hooks stay empty because refresh and load-more are switched off
 * below.
 */
public class ScheduleFragment extends TitleBarFragment implements ScheduleContract.DetailView,
        RefreshLoadMoreLayout.RefreshCallback, BaseQuickAdapter.OnItemClickListener, DrawerProvider {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.float_button)
    FloatingActionButton floatingActionButton;
    @BindView(R.id.theme_img)
    ImageView themeIv;
    @BindView(R.id.iv_search)
    ImageView navSearch;
    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMoreLayout;
    @BindView(R.id.empty_view)
    CommonEmptyView emptyView;
    @BindView(R.id.iv_left)
    ImageView subsIv;
    /**
     * Copied from each response's isToday flag. When true, the Today button reloads the full range
     * instead of scrolling.
     */
    private boolean isMonthMode;
    /**
     * Start time, in millis, of the first visible row, or the creation time until the list
     * scrolls. The year page opens on its year.
     */
    private long currentTime;
    /**
     * Last value given to setUserVisibleHint. Month selections from the bus are ignored unless it
     * is true.
     */
    private boolean userVisible;
    private ScheduleListAdapter adapter;

    private SchedulePresenter presenter;
    /**
     * The year and month from the last accepted DateSelectedEvent, with the month counted from 1.
     * Both stay 0 until one is accepted, and 0 skips the scroll to the month in onScheduleLoaded.
     */
    private int selectedYear;
    private int selectedMonth;
    /**
     * Top-bar text colour from the last applied theme, used to tint the subscription icon. It is 0
     * (transparent) if the icon is updated before any theme is applied.
     */
    private int themeColor;
    private AppSettings settings;

    /**
     * The home-tab-candidate flag travels in the fragment arguments, as for the other tab pages.
     */
    public static ScheduleFragment newInstance(boolean isTabCandidate) {
        ScheduleFragment fragment = new ScheduleFragment();
        HomeTabCandidateHelper.setHomeTabArgument(isTabCandidate, fragment);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before reloadSchedules below, which reads the show-subscriptions setting, and
        // before any click or theme call reads it.
        settings = new AppSettings(getActivity());
        currentTime = System.currentTimeMillis();
        setTitle(DateUtils.currentYearMonth());
        setRightTextRes(R.string.today);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleListAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // Rows of item type 0 are pinned as headers. Taps on a pinned header are disabled and no
        // divider is drawn.
        PinnedHeaderItemDecoration sectionItemDecoration = new PinnedHeaderItemDecoration.Builder(0).enableDivider(false).disableHeaderClick(true).create();
        recyclerView.addItemDecoration(sectionItemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                if (layoutManager != null && adapter != null) {
                    // getItem is cast straight to ScheduleItem. A null row leaves the title and
                    // currentTime as they were.
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    ScheduleItem dailyData = (ScheduleItem) adapter.getItem(pos);
                    if (dailyData != null) {
                        currentTime = dailyData.getStartTime();
                        setTitle(dailyData.getDateKey());
                    }
                }
            }
        });

        // Pull-to-refresh and load-more are both off, so onRefresh and onLoadMore are never
        // reached from this layout.
        refreshLoadMoreLayout.setConfig(new RefreshLoadMoreLayout.RefreshConfig(this).setRefreshEnabled(false).setLoadMoreEnabled(false));
        // The presenter is created before the first load, because reloadSchedules does nothing
        // while it is null.
        presenter = new SchedulePresenter(this);
        reloadSchedules();
        // Registered after the presenter exists, so every subscriber below can call it.
        // onDestroyView unregisters.
        EventBusUtils.register(this);
        if (getActivity() != null) {
            // the theme image covers the whole screen
            Point p = new Point();
            // The height comes from the real display size, which includes system-bar areas. The
            // width comes from the display metrics.
            getActivity().getWindowManager().getDefaultDisplay().getRealSize(p);
            android.view.ViewGroup.LayoutParams params = themeIv.getLayoutParams();
            params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
            params.height = p.y;
        }
        // A page made after its tab was selected hands on its drawer once it is in place.
        getView().post(() -> {
            // A host without drawer callbacks always gets the drawer. A host with callbacks gets
            // it only if it reports this page as its current provider.
            if (!(getActivity() instanceof DrawerSlideListener.DrawerCallbacks)
                    || ((DrawerSlideListener.DrawerCallbacks) getActivity()).isCurrentDrawerProvider(this)) {
                onPageSelected();
            }
        });
    }

    /** The host's drawer shows the schedule drawer (categories, calendars) while this page is shown. */
    @Override
    public void onPageSelected() {
        // Does nothing in a host that does not implement DrawerSlideListener.
        if (!(getActivity() instanceof DrawerSlideListener)) return;
        DrawerSlideListener host = (DrawerSlideListener) getActivity();
        host.setFragmentFactory(ScheduleDrawerFragment::new);
        host.setDrawerProvider(this);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Stored before calling super, so the flag is already current during the rest of the call.
        userVisible = visible;
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated, so a recreated view registers once
        // again without a duplicate.
        EventBusUtils.unregister(this);
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    protected void onRightClick(View v) {
        // After a month load the button brings back the full range. Otherwise it only scrolls to
        // today's row.
        if (isMonthMode) {
            reloadSchedules();
        } else {
            scrollToToday();
        }
    }

    @OnClick(R.id.float_button)
    public void onAddClick() {
        ActivityUtils.startActivity(getActivity(), ScheduleAddActivity.class);
    }

    @OnClick(R.id.iv_search)
    public void onSearchClick() {
        ActivityUtils.startActivity(getActivity(), ScheduleSearchActivity.class);
    }

    @OnClick(R.id.title)
    public void onYearClick() {
        Calendar calendar = Calendar.getInstance();
        // Uses the year of the top visible row. For example, scrolling back into last year's rows
        // opens the year pager on last year.
        calendar.setTimeInMillis(currentTime);
        CalendarYearPagerActivity.Companion.start(getActivity(), calendar.get(Calendar.YEAR), true);
    }

    @OnClick(R.id.iv_left)
    public void onSubsClick() {
        // The toggle is saved first, so updateSubsIcon and the reload both read the new value.
        boolean showSubs = !settings.isScheduleShowSubs();
        settings.setScheduleShowSubs(showSubs);
        updateSubsIcon();
        reloadSchedules();
        ToastUtils.showToastRes(getActivity(), showSubs ? R.string.schedule_list_subs_show_tip : R.string.schedule_list_subs_close_tip);
    }

    @Override
    public void onScheduleLoaded(ScheduleGroup response) {
        // The adapter gets a new list built from the response items rather than the response's own
        // list.
        adapter.setNewData(new ArrayList<ScheduleItem>(response.getItems()));
        isMonthMode = response.isToday();
        if (response.isToday()) {
            // The month scroll needs a month accepted earlier. The title joins the year and month
            // with the year and month characters.
            if (adapter != null && selectedYear > 0 && selectedMonth > 0) {
                setTitle(selectedYear + "年" + selectedMonth + "月");
                int position = adapter.getPositionOfMonth(selectedYear, selectedMonth);
                smoothScrollToPosition(position);
            }
            // Toasts when the chosen month has no rows. The list has still been replaced with the
            // empty result.
            if (!response.hasItems()) {
                ToastUtils.showToastRes(getActivity(), R.string.schedule_select_month_empty_tip);
            }
        } else {
            // Waits 150 ms before scrolling to today, after the new rows have been handed to the
            // adapter.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToToday();
                }
            }, 150);
        }
        // Runs in both cases, so the empty view follows whatever data was just set.
        updateEmptyView();
    }

    @Override
    public void onLoadError(Throwable throwable) {
        // Shows the throwable's message as the toast text. The list keeps its previous rows.
        ToastUtils.showToastText(getActivity(), throwable.getMessage());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row is cast to ScheduleListItem, while the scroll listener casts rows to
        // ScheduleItem.
        ScheduleListItem item = (ScheduleListItem) adapter.getItem(position);
        if (item != null) {
            // Only rows of type 1 open anything. The row's source picks the target: a calendar
            // record opens as a schedule, a subscription event opens a detail dialog, anything else
            // opens with the schedule itself.
            if (item.getItemType() == 1) {
                if (item.isFromCalendar()) {
                    ScheduleDetailActivity.start(getActivity(), item.getCalendar().toScheduleItem());
                } else if (item.isFromSubscription()) {
                    SubsEventDetailDialogFragment.newInstance(new SubscriptionItem()
                                    .setTitle(item.getSubscriptionCalendar().getAlias())
                                    .setEventName(item.getSubscriptionEvent().getLocation())
                                    .setAllDay(item.getSubscriptionEvent().isAllDay())
                                    .setImageUrl(item.getSubscriptionCalendar().getIconUrl())
                                    .setNote(item.getSubscriptionEvent().getNote())
                                    .setTime(item.getSubscriptionEvent().getTimeMillis())
                                    .setEventId(item.getSubscriptionEvent().getId())
                                    .setChecked(item.getSubscriptionEvent().hasReminder()))
                            .show(getActivity().getSupportFragmentManager(), "event_detail");
                } else {
                    ScheduleDetailActivity.start(getActivity(), item.getSchedule());
                }
            }
        }
    }

    // loads from one year back to two years ahead, in seconds
    private void reloadSchedules() {
        // Does nothing before onActivityCreated has created the presenter.
        if (presenter != null) {
            Calendar calendar = Calendar.getInstance();
            // Clearing the time first makes the start midnight. Adding 3 years to the date already
            // moved back 1 year lands two years ahead, and setEndOfDay moves that end to the last
            // moment of its day. Both bounds are millis divided by 1000.
            DateUtils.clearTimeOfDay(calendar);
            calendar.add(Calendar.YEAR, -1);
            long start = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.YEAR, 3);
            DateUtils.setEndOfDay(calendar);
            long end = calendar.getTimeInMillis() / 1000;
            // Passes false where the month load passes true. Subscriptions are included according
            // to the saved setting.
            presenter.loadScheduleList(Account.getCurrentSid(), start, end, false, settings.isScheduleShowSubs());
        }
    }

    public void scrollToToday() {
        if (adapter != null) {
            // Does nothing before the adapter exists. The adapter decides which row counts as
            // today.
            smoothScrollToPosition(adapter.getTodayPosition());
        }
    }

    private void smoothScrollToPosition(int position) {
        if (recyclerView != null) {
            // A new scroller is made for each call. Starting it replaces any smooth scroll the
            // layout manager is already running.
            TopSmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // The empty view shows only when the theme is plain and the adapter has no rows. Any
            // other theme or a non-empty list hides it.
            boolean isPlainTheme = ThemeAttrs.isPlainTheme(settings.getAppTheme());
            emptyView.setVisibility(isPlainTheme && adapter.hasNoData());
        }
    }

    @Override
    public boolean applyTheme(ThemeAttrs attrs, String tagName) {
        // Only the float button and the right text view are null-checked. The adapter, theme
        // image, search icon and subscription icon must already exist.
        super.applyTheme(attrs, tagName);
        if (floatingActionButton != null) {
            // The same colour is given for both states, so the button tint does not change with
            // its state.
            floatingActionButton.setBackgroundTintList(StateDrawables.createColorStateList(
                    attrs.getFloatButtonColor(), attrs.getFloatButtonColor()));
        }
        adapter.applyStyle(attrs, tagName);
        if (attrs.hasDefaultImage()) {
            themeIv.setImageResource(attrs.getDefaultImage());
        } else {
            themeIv.setImageDrawable(null);
        }
        // The theme image is hidden entirely when the theme has no default image.
        themeIv.setVisibility(attrs.hasDefaultImage() ? View.VISIBLE : View.GONE);
        navSearch.setImageResource(R.drawable.ic_nav_search);
        navSearch.setImageTintList(ColorStateList.valueOf(attrs.getMainTopBarTextColor()));
        if (titleBarRightTv != null) {
            titleBarRightTv.setTextColor(attrs.getMainTopBarTextColor());
        }
        // Stored before updateSubsIcon, which tints the icon with this colour.
        themeColor = attrs.getMainTopBarTextColor();
        updateSubsIcon();
        updateEmptyView();
        return true;
    }

    private void updateSubsIcon() {
        // The icon shows whether subscriptions are on and takes the current top-bar text colour.
        subsIv.setImageResource(settings.isScheduleShowSubs() ? R.drawable.ic_nav_subs_on : R.drawable.ic_nav_subs_off);
        subsIv.setImageTintList(ColorStateList.valueOf(themeColor));
    }

    /**
     * This handler and the subscription, login and logout handlers below all do a full reload on
     * the main thread. A reload resets month mode and scrolls back to today.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleChangeEvent(ScheduleEvent event) {
        reloadSchedules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeEvent(SubscriptionChangeEvent event) {
        reloadSchedules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInfoEvent(LoginInfoEvent event) {
        reloadSchedules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(RegisterEvent event) {
        reloadSchedules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarSelectedDateEvent(DateSelectedEvent event) {
        // A month picked while this page is hidden changes nothing, not even the stored year and
        // month.
        if (userVisible) {
            selectedYear = event.getYear();
            selectedMonth = event.getMonth();
            Calendar calendar = Calendar.getInstance();
            // clear() removes leftover fields. The event month counts from 1, so it is lowered by
            // one for Calendar. For example, month 2 of a leap year runs from day 1 at 00:00 to
            // day 29, the value getActualMaximum gives, at the end of day.
            calendar.clear();
            calendar.set(selectedYear, selectedMonth - 1, 1);
            DateUtils.clearTimeOfDay(calendar);
            long start = calendar.getTimeInMillis() / 1000;
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            DateUtils.setEndOfDay(calendar);
            long end = calendar.getTimeInMillis() / 1000;
            // Here presenter is set, because the bus registration follows its creation. true marks
            // this as the month load.
            presenter.loadScheduleList(Account.getCurrentSid(), start, end, true, settings.isScheduleShowSubs());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(NoticeId noticeId) {
        // The adapter's reference time is updated before the reload refills the list.
        adapter.refreshReferenceTime();
        reloadSchedules();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalFestivalChangeEvent(CalendarStub calendarStub) {
        // A festival change also reloads the full range.
        reloadSchedules();
    }
}
