/*
 * Drives the create-schedule form. It seeds a start and end in epoch millis, lets pickers and the
 * repeat and remind screens change them, validates them, and hands a built Schedule to
 * SchedulePresenter. startTime, endTime, repeatType and remindType are the state that every
 * handler reads and writes, and buildSchedule combines them with the base form's fields into the
 * saved model. The presenter and the EventBus registration are created in onActivityCreated and
 * released in onDestroyView, so handlers that use them run between those two calls. Results come
 * back through the AddView callbacks, which post change events and close the activity.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.event.DataChangeEvent;
import cn.cynevik.calendar.android.schedule.activity.ScheduleRemindTypeActivity;
import cn.cynevik.calendar.android.schedule.activity.ScheduleRepeatTypeActivity;
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract;
import cn.cynevik.calendar.android.schedule.callback.SchedulePresenter;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.display.RepeatType;
import cn.cynevik.calendar.android.schedule.event.RemindTypeEvent;
import cn.cynevik.calendar.android.schedule.event.RepeatTypeEvent;
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.DateUtils;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleAddFragment extends ScheduleAddBaseFragment implements ScheduleContract.AddView {

    /**
     * Built with this fragment as its view in onActivityCreated and null before that, which is why
     * onDestroyView checks it.
     */
    protected SchedulePresenter presenter;

    protected RepeatType repeatType;
    protected RemindType remindType;
    /**
     * Start and end of the form in epoch milliseconds; saving is refused unless endTime is
     * strictly greater than startTime.
     */
    protected long startTime;
    protected long endTime;

    /**
     * The millis are stored under "date"; a value of 0 or below makes initDefaultTime fall back to
     * the current time.
     */
    public static ScheduleAddFragment newInstance(long millis) {
        Bundle bundle = new Bundle();
        bundle.putLong("date", millis);
        ScheduleAddFragment fragment = new ScheduleAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getTitleBarView() {
        return titleBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults are the first entries of each type list; the edit screen replaces them from
        // its schedule.
        repeatType = RepeatType.getAll().get(0);
        remindType = RemindType.getAll().get(0);
        if (getArguments() != null) {
            // A missing "date" key reads as 0 from the Bundle, which initDefaultTime treats as
            // unset.
            startTime = getArguments().getLong("date");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.schedule_add);
        presenter = new SchedulePresenter(this);
        EventBusUtils.register(this);
        // Called after the presenter is created; a subclass can override it to skip these
        // defaults.
        initDefaultTime();
    }

    protected void initDefaultTime() {
        if (startTime <= 0) {
            // Truncates to a whole minute, so 125,999 ms becomes 120,000 ms.
            startTime = System.currentTimeMillis() / 60000 * 60000;
        }
        // Start on the chosen day at the current full hour, or the next one after half past.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The test is strictly over 30: at 14:30 the start is 14:00, and at 14:31 it is 15:00. At
        // 23:45 the add rolls over to 00:00 of the following day.
        if (currentMinute > 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        startTime = calendar.getTimeInMillis();
        // The default length is one hour, 3,600,000 ms.
        endTime = startTime + 60 * 60 * 1000;
        setTimeRange(startTime, endTime);
        // nextInt(7) gives a color index from 0 to 6.
        setSelectedColorType(new Random().nextInt(7));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Released here as the counterpart of its creation in onActivityCreated, together with
            // the bus registration below.
            presenter.dispose();
        }
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onLeftClick(View view) {
        onBackClick();
    }

    @Override
    protected void onRightClick(View view) {
        // The empty title is checked first, then the time order; either failure shows a toast and
        // leaves the form open.
        if (TextUtils.isEmpty(getTitleText())) {
            ToastUtils.showToastRes(getActivity(), R.string.schedule_title_empty_tip);
            return;
        }
        if (endTime <= startTime) {
            ToastUtils.showToastRes(getActivity(), R.string.schedule_end_time_less_tip);
            return;
        }
        KeyboardUtils.hideSoftInput(getActivity(), etTitle);
        // The outcome arrives in onScheduleSaved or onSaveError.
        presenter.addSchedule(buildSchedule());
    }

    @Override
    public void onScheduleSaved(Schedule schedule) {
        // Posts a ScheduleEvent with code 0, then a CalendarItem and a DataChangeEvent carrying
        // the new id and start millis, before finishing the host activity.
        ScheduleEvent.post(schedule, 0);
        EventBusUtils.post(new CalendarItem(1, 1, schedule.getScheduleId(), schedule.getStartMillis()));
        DataChangeEvent.post(1, 1, schedule.getScheduleId(), schedule.getStartMillis());
        getActivity().finish();
    }

    @Override
    public void onSaveError(Throwable throwable) {
        ToastUtils.showToastText(getActivity(), throwable.getMessage());
    }

    @OnCheckedChanged(R.id.switch_all_day)
    public void onSwitchAllDay() {
        // Re-applies the unchanged range when the switch flips; startTime and endTime themselves
        // are not altered.
        setTimeRange(startTime, endTime);
    }

    @OnClick({R.id.start_date, R.id.start_time})
    public void onStartTimeClick() {
        // The picker opens on the current start, or on now when no start is set, and in all-day
        // mode when the switch is on.
        Calendar calendar = Calendar.getInstance();
        if (startTime > 0) {
            calendar.setTimeInMillis(startTime);
        }
        showDatePicker(calendar, isAllDay(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v, boolean cancel) {
                // Choosing a start always moves the end to one hour later (see setStartTime).
                startTime = date.getTime();
                setStartTime(startTime, true);
            }
        });
    }

    @OnClick({R.id.end_date, R.id.end_time})
    public void onEndTimeClick() {
        Calendar calendar = Calendar.getInstance();
        if (endTime > 0) {
            calendar.setTimeInMillis(endTime);
        }
        showDatePicker(calendar, isAllDay(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v, boolean cancel) {
                // An end at or before the start is rejected with a toast, and endTime keeps its
                // old value. With a 10:00 start, picking 09:30 or 10:00 is refused.
                if (date.getTime() > startTime) {
                    endTime = date.getTime();
                    setEndTime(endTime, false);
                } else {
                    ToastUtils.showToastRes(getActivity(), R.string.schedule_end_time_less_tip);
                }
            }
        });

    }

    @OnClick(R.id.row_repeat)
    public void onRepeatClick() {
        // The describe token travels to the chooser and comes back in the RepeatTypeEvent text,
        // where chooseRepeatEvent matches it.
        ScheduleRepeatTypeActivity.start(getActivity(), repeatType, EventBusUtils.describe(this));
    }

    @OnClick(R.id.row_remind)
    public void onRemindClick() {
        ScheduleRemindTypeActivity.start(getActivity(), remindType, EventBusUtils.describe(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_add;
    }

    protected Schedule buildSchedule() {
        Schedule schedule = new Schedule();
        // The title field receives Account.getCurrentSid(), and the content field receives the
        // typed title text.
        schedule.setTitle(Account.getCurrentSid());
        schedule.setContent(getTitleText());
        schedule.setAllDay(isAllDay());
        schedule.setColorIndex(getSelectedColorType());
        // Stored as whole seconds; integer division drops the millis, so 1,700,000,000,999 ms
        // becomes 1,700,000,000 s.
        schedule.setStartTime(startTime / 1000);
        schedule.setEndTime(endTime / 1000);
        schedule.setRepeatType(repeatType.getValue());
        schedule.setRemindType(remindType.getValue());
        schedule.setLocation(getLocationText());
        schedule.setDescription(getRemarkText());
        // Sync time and modify time share one seconds value taken at build time.
        long time = new Date().getTime() / 1000;
        schedule.setSyncTime(time);
        schedule.setModifyTime(time);
        // For all-day events, the seconds set above are replaced by the start day's beginning and
        // the end day's end, as computed by the DateUtils helpers.
        if (schedule.isAllDay()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            DateUtils.clearTimeOfDay(calendar);
            schedule.setStartTime(calendar.getTimeInMillis() / 1000);
            calendar.setTimeInMillis(endTime);
            DateUtils.setEndOfDay(calendar);
            schedule.setEndTime(calendar.getTimeInMillis() / 1000);
        }
        return schedule;
    }

    @Override
    protected void setStartTime(long millis, boolean changeEnd) {
        super.setStartTime(millis, changeEnd);
        if (changeEnd) {
            // Keeps the form one hour long after each start pick that asks for it, whatever the
            // previous length was. setEndTime receives false so the update goes no further.
            endTime = millis + 60 * 60 * 1000;
            setEndTime(endTime, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseRepeatEvent(RepeatTypeEvent event) {
        // Only the instance whose describe token matches applies the choice, so other registered
        // fragments ignore the event; the label is then refreshed from the new type.
        if (EventBusUtils.matchesDescription(this, event.getText())) {
            this.repeatType = event.getRepeatType();
            tvRepeat.setText(repeatType.getDescription());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseRemindEvent(RemindTypeEvent event) {
        // Uses the same token check as chooseRepeatEvent, here for the remind type.
        if (EventBusUtils.matchesDescription(this, event.getText())) {
            this.remindType = event.getRemindType();
            tvRemind.setText(remindType.getDescription());
        }
    }
}
