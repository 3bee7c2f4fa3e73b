/*
 * Shows the home screen's schedule list for about the next year and keeps it up to date. After the
 * activity is created, it sets up the list adapter and a SchedulePresenter, registers for bus
 * events, and loads two seconds later. The presenter answers through onScheduleListLoaded or
 * onLoadError. Each subscribed change event reloads the same date ranges. While the list is
 * scrolled away from its top, a date pop slides in and shows the first visible row's date label;
 * tapping it jumps back to today's row, and at the top it slides out again.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseHomeFragment;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.schedule.adapter.HomeScheduleListAdapter;
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment;
import cn.cynevik.calendar.android.view.CommonEmptyView;

import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.event.LocalFestivalChangeEvent;
import cn.cynevik.calendar.android.event.RefreshDataEvent;
import cn.cynevik.calendar.android.event.ScheduleShowFestivalChangedEvent;
import cn.cynevik.calendar.android.event.TodayChangeEvent;
import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter;
import cn.cynevik.calendar.android.schedule.callback.ScheduleView;
import cn.cynevik.calendar.android.schedule.display.ScheduleDataSource;
import cn.cynevik.calendar.android.schedule.display.ScheduleEvent;
import cn.cynevik.calendar.android.schedule.display.ScheduleListItem;
import cn.cynevik.calendar.android.util.AppConfig;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeScheduleFragment extends BaseHomeFragment implements ScheduleView,
        HomeScheduleListAdapter.OnScheduleClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    CommonEmptyView emptyView;
    @BindView(R.id.list_top_line)
    View list_top_line;
    @BindView(R.id.tv_date_pop)
    TextView tvDatePop;

    private HomeScheduleListAdapter listAdapter;
    private SchedulePresenter presenter;
    /**
     * Set from the theme in applySkin; when true, the scroll listener never changes
     * list_top_line's visibility.
     */
    private boolean topLineHidden;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_schedule;
    }

    /**
     * Plays the slide-out and sets GONE only when it ends, so the pop stays visible while the
     * animation runs.
     */
    private void hideDatePop() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_header_top_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvDatePop.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tvDatePop.startAnimation(animation);
    }

    /**
     * Makes the pop VISIBLE as the slide-in starts, because a GONE view would not show the
     * animation.
     */
    private void showDatePop() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_header_top_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvDatePop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tvDatePop.startAnimation(animation);
    }

    @Override
    public void onScheduleListLoaded(ScheduleDataSource dataSource) {
        // Presenter callback: the adapter gets the data source first, then its item list replaces
        // the rows shown.
        listAdapter.setDataSource(dataSource);
        listAdapter.setNewData(dataSource.getItems());
    }

    /**
     * Local entities open as the tapped occurrence, and subscription events open in a dialog.
     * Anything else opens by its schedule id string.
     */
    @Override
    public void onScheduleClick(ScheduleEvent event) {
        if (event.isScheduleEntity() && event.getScheduleEntity().getSourceType() != 0) {
            // A phone, CalDAV or subscribed calendar's schedule is not stored here: it opens as it is.
            ScheduleDetailActivity.start(getActivity(), event.getScheduleEntity());
            return;
        }
        if (event.isScheduleEntity()) {
            ScheduleDetailActivity.start(getActivity(), event.getScheduleEntity());
            return;
        }
        if (event.isSubscriptionEvent()) {
            SubsEventDetailDialogFragment.show(event.getSubsEvent(), event.getSubsCalendar(), getActivity().getSupportFragmentManager());
            return;
        }
        // This path is for events that are neither a schedule entity nor a subscription event, so
        // the detail screen is opened by id.
        String eventId = event.getScheduleId();
        ScheduleDetailActivity.start(getActivity(), eventId);
    }

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String mode) {
        super.applySkin(themeStyles, mode);
        // Top bar style 21 turns topLineHidden on; any other style turns it off.
        topLineHidden = themeStyles.getTopBarStyle() == 21;
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new HomeScheduleListAdapter(getActivity());
        listAdapter.setOnScheduleClickListener(this);
        listAdapter.bindToRecyclerView(recyclerView);

        presenter = new SchedulePresenter(this);

        // Registered only after the adapter and presenter exist, because the bus handlers use one
        // or both of them.
        EventBusUtils.register(this);

        // The first load waits two seconds; loadScheduleData's null checks skip the load if the
        // bindings were cleared by then.
        recyclerView.postDelayed(this::loadScheduleData, 2000);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(-1) is false when the list is at its top, so the line and
                // the date pop are hidden there and shown once any row has scrolled up out of
                // sight.
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                if (!canScrollUp) {
                    if (!topLineHidden) {
                        list_top_line.setVisibility(View.INVISIBLE);
                    }
                    // Checked so that scroll callbacks at the top do not start the slide-out on a
                    // pop that is already gone.
                    if (tvDatePop.getVisibility() != View.GONE) {
                        hideDatePop();
                    }
                } else {
                    if (!topLineHidden) {
                        list_top_line.setVisibility(View.VISIBLE);
                    }
                    if (tvDatePop.getVisibility() != View.VISIBLE) {
                        showDatePop();
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The label follows the first visible row; it is set only when the adapter
                    // returns an item for that position, which -1 (no visible row) may not give.
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    ScheduleListItem item = (ScheduleListItem) listAdapter.getItem(pos);
                    if (item != null) {
                        tvDatePop.setText(item.getDateLabel());
                    }
                }
            }
        });
    }

    @OnClick(R.id.tv_date_pop)
    public void onDatePopClick() {
        hideDatePop();
        // The adapter supplies today's row, and the list jumps straight there without a smooth
        // scroll.
        int todayPosition = listAdapter.getTodayPosition();
        recyclerView.scrollToPosition(todayPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onActivityCreated, so bus events stop reaching views that are
        // being released.
        EventBusUtils.unregister(this);
        // presenter stays null if the view is destroyed before onActivityCreated ran.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Example, today 31 December: the main range runs from 31 Dec 00:00 to the end of 31 Dec next
     * year; the secondary range starts at today's start and ends at the end of 28 or 29 February,
     * because adding two months to 31 Dec clamps to February's last day.
     */
    private void loadScheduleData() {
        if (recyclerView != null && presenter != null) {
            // Main range: start of today until the end of the same day one year later (in seconds)
            Calendar endCalendar = Calendar.getInstance();
            DateUtils.setStartOfDay(endCalendar);
            long startTimestamp = endCalendar.getTimeInMillis() / 1000;
            endCalendar.add(Calendar.YEAR, 1);
            DateUtils.setEndOfDay(endCalendar);
            long endTimestamp = endCalendar.getTimeInMillis() / 1000;

            // Today's start is taken again from the current time instead of reusing
            // startTimestamp; both give the same day unless midnight passes between them.
            endCalendar.setTime(new Date());
            DateUtils.setStartOfDay(endCalendar);
            long addTodayStartTimestamp = endCalendar.getTimeInMillis() / 1000;

            // Secondary range ends with the last day of the month two months from today
            endCalendar.setTimeInMillis(startTimestamp * 1000);
            endCalendar.add(Calendar.MONTH, 2);
            // Moving to the month's actual last day turns, for example, 10 May into 31 May, so the
            // secondary range always ends on a month's final day.
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            DateUtils.setEndOfDay(endCalendar);
            long addTodayEndTimestamp = endCalendar.getTimeInMillis() / 1000;

            // The subscription setting is read from AppConfig on every call, so any reload picks
            // up a changed value.
            presenter.loadSchedules(Account.getCurrentSid(), startTimestamp, endTimestamp,
                    false, AppConfig.INSTANCE.isScheduleShowSubs(), addTodayStartTimestamp, addTodayEndTimestamp);
        }
    }

    @Override
    public void onLoadError(Throwable throwable) {
        // Shows the throwable's message as a toast; the load is not retried.
        ToastUtils.show(getActivity(), throwable.getMessage());
    }

    /**
     * Bus handlers run on the main thread because loadScheduleData reads views and the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDataEvent(RefreshDataEvent event) {
        loadScheduleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalFestivalChangeEvent(LocalFestivalChangeEvent event) {
        loadScheduleData();
    }

    /** The phone's, a bound or a subscribed calendar's schedules changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAndroidScheduleChangeEvent(cn.cynevik.calendar.android.event.AndroidScheduleChangeEvent event) {
        loadScheduleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleChangeEvent(cn.cynevik.calendar.android.schedule.event.ScheduleEvent event) {
        loadScheduleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleShowFestivalChangedEvent(ScheduleShowFestivalChangedEvent event) {
        loadScheduleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTodayChangeEvent(TodayChangeEvent event) {
        // The adapter's time is refreshed before the reload, which computes its ranges from the
        // new current date.
        listAdapter.refreshTime();
        loadScheduleData();
    }
}
