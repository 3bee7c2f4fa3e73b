/*
 * Searches schedules as the user types. Each text change or IME search action runs search(). A
 * non-empty query goes to the SchedulePresenter with the current account id, and the answer comes
 * back through onSearchResult, which fills the list and the summary text. Any ScheduleEvent posted
 * while the view exists runs the current query again. Tapping a result opens the matching detail
 * screen for its source. The EventBus subscription lasts from onActivityCreated to onDestroyView.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.schedule.activity.ScheduleDetailActivity;
import cn.cynevik.calendar.android.schedule.adapter.ScheduleSearchAdapter;
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract;
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter;
import cn.cynevik.calendar.android.schedule.display.ScheduleDisplayItem;
import cn.cynevik.calendar.android.schedule.display.ScheduleSearchResult;
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent;
import cn.cynevik.calendar.android.subscription.fragment.SubsEventDetailDialogFragment;
import cn.cynevik.calendar.android.subscription.util.SubscriptionItem;
import cn.cynevik.calendar.android.util.EventBusUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索日程
 */

public class ScheduleSearchFragment extends BaseFragment implements ScheduleContract.ScheduleSearchResultListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * These views are filled by the view binding before onViewCreated runs.
     */
    @BindView(R.id.et_input)
    EditText searchInput;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar_bg)
    View toolBarBg;
    @BindView(R.id.tv_cancel) TextView cancelBtn;

    private ScheduleSearchAdapter adapter;
    /**
     * Created with this fragment as the listener, so results arrive in onSearchResult.
     */
    private SchedulePresenter searchPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_search;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the IME search action is consumed; other actions return false and keep their
        // default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit searches again, including deleting the whole query, which clears the
            // list. search() uses the adapter and presenter that onActivityCreated creates.
            @Override public void afterTextChanged(Editable s) {
                search();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ScheduleSearchAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        searchPresenter = new SchedulePresenter(this);
        // Registering here lets onScheduleChangeEvent receive events; onDestroyView unregisters,
        // pairing the two.
        EventBusUtils.register(this);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    /**
     * The binding class attaches this handler to the tv_cancel view.
     */
    @OnClick public void onCancelClick() {
        getActivity().finish();
    }

    /**
     * An empty key never reaches the presenter. Instead the list is cleared and the empty-key
     * message is shown. Non-empty keys are sent together with Account.getCurrentSid().
     */
    private void search() {
        // The text is not trimmed, so a query of spaces only counts as non-empty and is sent to
        // the presenter.
        String key = searchInput.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            searchPresenter.searchSchedules(Account.getCurrentSid(), key);
        } else {
            adapter.clearItems();
            tvResult.setText(getString(R.string.schedule_search_key_empty));
        }
    }

    /**
     * Items not from a schedule are ignored. Calendar events are converted to a schedule item,
     * subscription events open a detail dialog, and all other items open their own schedule.
     */
    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ScheduleDisplayItem item = (ScheduleDisplayItem) adapter.getItem(position);
        if (item != null && item.isFromSchedule()) {
            if (item.isFromCalendar()) {
                ScheduleDetailActivity.start(getActivity(), item.getCalendarEvent().toScheduleItem());
            } else if (item.isFromSubscription()) {
                // The dialog's event name comes from the subscription event's location, and its
                // checked state comes from whether the event has a reminder.
                SubsEventDetailDialogFragment.newInstance(new SubscriptionItem()
                        .setTitle(item.getSubscriptionCalendar().getAlias())
                        .setEventName(item.getSubscriptionEvent().getLocation())
                        .setTime(item.getSubscriptionEvent().getTimeMillis())
                        .setImageUrl(item.getSubscriptionCalendar().getIconUrl())
                        .setNote(item.getSubscriptionEvent().getNote())
                        .setAllDay(item.getSubscriptionEvent().isAllDay())
                        .setEventId(item.getSubscriptionEvent().getId())
                        .setChecked(item.getSubscriptionEvent().hasReminder()))
                        .show(getActivity().getSupportFragmentManager(), "event_detail");
            } else {
                ScheduleDetailActivity.start(getActivity(), item.getSchedule());
            }
        }
    }

    @Override public void onSearchResult(ScheduleSearchResult result) {
        // The summary string is formatted with the query and then the count, in that argument
        // order.
        tvResult.setText(getString(R.string.schedule_search_result, result.getQuery(), result.getCount()));
        // setNewData replaces the whole list instead of appending to it.
        adapter.setNewData(result.getItems());
    }

    @Override public boolean applyTheme(ThemeAttrs attrs, String action) {
        super.applyTheme(attrs, action);
        // Theme colours are applied only once the toolbar view is bound; the method reports true
        // either way.
        if (toolBarBg != null) {
            toolBarBg.setBackgroundColor(attrs.getPageTopBarColor());
            cancelBtn.setTextColor(attrs.getPageTopBarTextColor());
            // In the grey theme, the input takes the top bar text colour, a fixed hint colour and
            // the dark input background.
            if (attrs.isGreyTheme()) {
                searchInput.setTextColor(attrs.getPageTopBarTextColor());
                searchInput.setHintTextColor(0x7F333333);
                searchInput.setBackgroundResource(R.drawable.shape_search_input_bg_black);
            }
        }
        return true;
    }

    /**
     * Runs on the main thread, so it can touch the views. Any schedule change re-runs the query so
     * edited or deleted schedules are reflected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleChangeEvent(ScheduleEvent event) {
        search();
    }
}
