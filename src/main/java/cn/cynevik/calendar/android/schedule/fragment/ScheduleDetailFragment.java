/*
 * Shows one schedule read-only. The model arrives as a parcelable, and bindSchedule writes its
 * text, date lines and time view; for a single-day schedule it also asks SchedulePresenter for
 * other schedules in the same span, whose results fill the RecyclerView in onScheduleLoaded. A
 * ScheduleEvent for the same id rebinds the screen on update or closes it on delete, and the edit
 * action opens ScheduleEditActivity with the current copy. The presenter and the EventBus
 * registration live from onActivityCreated to onDestroyView.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils;
import cn.cynevik.calendar.android.schedule.activity.ScheduleEditActivity;
import cn.cynevik.calendar.android.schedule.adapter.ScheduleEventAdapter;
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract;
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.display.RepeatType;
import cn.cynevik.calendar.android.schedule.display.ScheduleGroup;
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.schedule.view.DetailTimeView;
import cn.cynevik.calendar.android.util.CalendarUtils;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;

import com.bigkoo.pickerview.utils.LunarCalendar;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleDetailFragment extends BaseFragment implements ScheduleContract.DetailView {

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_date1)
    TextView tvDate1;
    @BindView(R.id.tv_date2)
    TextView tvDate2;
    @BindView(R.id.tv_repeat)
    TextView tvRepeat;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.time_view)
    DetailTimeView detailTimeView;
    @BindView(R.id.other_schedules)
    View otherSchedulesLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    private ScheduleEventAdapter otherSchedulesAdapter;

    /**
     * Replaced when an update event arrives, so the edit action opens the latest copy.
     */
    private Schedule schedule;
    private SchedulePresenter presenter;

    public static ScheduleDetailFragment newInstance(Schedule schedule) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", schedule);
        ScheduleDetailFragment fragment = new ScheduleDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            schedule = getArguments().getParcelable("model");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.schedule_detail);
        setRightTextRes(R.string.edit);
        // Schedules that are not visible keep the title but lose the edit action.
        if (!schedule.isVisible()) {
            hideRightText();
        }

        presenter = new SchedulePresenter(this);
        // The adapter is bound before bindSchedule, because bindSchedule starts the load whose
        // result fills it.
        otherSchedulesAdapter = new ScheduleEventAdapter();
        otherSchedulesAdapter.bindToRecyclerView(recyclerView);
        bindSchedule(schedule);
        EventBusUtils.register(this);
    }

    private void bindSchedule(Schedule schedule) {
        tvContent.setText(schedule.getContent());
        tvLocation.setText(schedule.getLocation());
        // An empty or null location hides the row rather than showing a blank line.
        tvLocation.setVisibility(TextUtils.isEmpty(schedule.getLocation()) ? View.GONE : View.VISIBLE);
        tvRepeat.setText(RepeatType.getDescriptionAt(schedule.getRepeatType()));
        tvRemind.setText(RemindType.getDescriptionAt(schedule.getRemindType()));
        // An empty or null description shows a fixed placeholder text instead.
        tvRemark.setText(TextUtils.isEmpty(schedule.getDescription()) ? "暂无备注信息" : schedule.getDescription());

        // The display uses the alarm start and end, while the other-schedules query below uses
        // getStartTime and getEndTime.
        long st = schedule.getAlarmStartTime();
        long et = schedule.getAlarmEndTime();

        // A single-day schedule shows the date on the first line and the time span, or an all-day
        // label, on the second. A spanning schedule shows a start line and an end line.
        if (!schedule.isSpanningDays()) {
            // With notify set, the date is written as lunar text through formatDate; otherwise it
            // is written as a solar date.
            if (schedule.isNotify()) {
                tvDate1.setText(formatDate(st) + " " + DateUtils.getWeekdayName(st, true));
            } else {
                tvDate1.setText(DateUtils.formatSmartDateTime(st, false, false) + " " + DateUtils.getWeekdayName(st, true));
            }
            if (schedule.isAllDay()) {
                tvDate2.setText("全天");
            } else {
                String date2 = DateUtils.formatTime(new Date(st)) + "~" + DateUtils.formatTime(new Date(et));
                tvDate2.setText(date2);
            }
        } else {
            if (schedule.isAllDay()) {
                tvDate1.setText("开始：" + DateUtils.formatSmartDateTime(st, false, false) + " " + DateUtils.getWeekdayName(st, true));
                tvDate2.setText("结束：" + DateUtils.formatSmartDateTime(et, false, false) + " " + DateUtils.getWeekdayName(et, true));
            } else {
                tvDate1.setText("开始：" + DateUtils.formatSmartDateTime(st, false, false) + " " + DateUtils.getWeekdayName(st, true) + " " + DateUtils.formatTime(new Date(st)));
                tvDate2.setText("结束：" + DateUtils.formatSmartDateTime(et, false, false) + " " + DateUtils.getWeekdayName(et, true) + " " + DateUtils.formatTime(new Date(et)));
            }
        }
        detailTimeView.setEvent(schedule.getAlarmStartTime(), schedule.getAlarmEndTime(), schedule.getContent(), schedule.isAllDay());
        if (!schedule.isSpanningDays()) {
            // The range is narrowed by one unit at each end, so a start of 1000 and an end of 4600
            // query 1001 to 4599; the schedule's own id is passed too. Spanning schedules skip the
            // query, and the other-schedules area keeps whatever visibility it had.
            presenter.loadOtherSchedules(schedule.getTitle(), schedule.getStartTime() + 1, schedule.getEndTime() - 1, schedule.getScheduleId());
        }
    }

    @Override
    public void onLoadError(Throwable t) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered before the presenter is released, mirroring the setup in onActivityCreated.
        EventBusUtils.unregister(this);
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_detail;
    }

    @Override
    protected void onRightClick(View view) {
        ScheduleEditActivity.start(getActivity(), schedule);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleChangeEvent(ScheduleEvent event) {
        // Events for another schedule id are ignored.
        if (event.getScheduleId() == schedule.getScheduleId().longValue()) {
            if (event.isUpdate()) {
                schedule = event.getSchedule();
                bindSchedule(schedule);
            } else if (event.isDelete()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onScheduleLoaded(ScheduleGroup group) {
        // Checked because unbind nulls the bound views, and the result can arrive after the view
        // is gone.
        if (otherSchedulesLayout != null) {
            otherSchedulesLayout.setVisibility(group.hasItems() ? View.VISIBLE : View.GONE);
            otherSchedulesAdapter.setNewData(group.getItems());
            // Scrolls back to the top 100 ms later; the runnable rechecks scrollView because the
            // view may have been unbound by then.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.scrollTo(0, 0);
                    }
                }
            }, 100);
        }
    }

    private String formatDate(long millis) {
        // Fields are read from the calendar supplied by CalendarUtils. MONTH is zero-based, so one
        // is added before conversion; March, for example, becomes 3.
        Calendar now = CalendarUtils.getCalendar();
        now.setTimeInMillis(millis);
        int[] s = LunarCalendar.solarToLunar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // s[1] is passed less one, mirroring the plus one applied to MONTH above, and s[3] equal
        // to 1 becomes the boolean argument.
        return LunarUtils.getFullLunarText(getActivity(), s[0], s[1] - 1, s[2], s[3] == 1);
    }
}
