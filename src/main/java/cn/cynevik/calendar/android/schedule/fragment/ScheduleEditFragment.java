/*
 * Reuses the add form to change or delete an existing schedule passed in as a parcelable. The add
 * screen's setup still runs; then the title is switched, the delete button is shown and the form
 * is filled from the schedule, with the default times suppressed. For repeating schedules, saving
 * and deleting ask for a scope option through ScheduleRepeatOptDialog and pass it to the presenter
 * in editScope. Non-repeating schedules save with option 0 or confirm deletion in a dialog. The
 * EditView and DeleteView callbacks post change events carrying the opened schedule's id and close
 * the activity.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.event.DataChangeEvent;
import cn.cynevik.calendar.android.schedule.callback.ScheduleContract;
import cn.cynevik.calendar.android.schedule.display.RemindType;
import cn.cynevik.calendar.android.schedule.display.RepeatType;
import cn.cynevik.calendar.android.schedule.event.ScheduleEvent;
import cn.cynevik.calendar.android.schedule.model.Schedule;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;

public class ScheduleEditFragment extends ScheduleAddFragment implements ScheduleContract.EditView, ScheduleContract.DeleteView {

    @BindView(R.id.tv_delete)
    View deleteBtn;

    /**
     * The schedule as opened; it supplies the id, the sync time and the original alarm times when
     * saving.
     */
    private Schedule schedule;

    public static ScheduleEditFragment newInstance(Schedule schedule) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", schedule);
        ScheduleEditFragment fragment = new ScheduleEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The add screen's onCreate runs first and sets default types and a startTime of 0, since
        // no "date" argument exists here; fillForm later replaces them.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            schedule = getArguments().getParcelable("model");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs the add screen's setup: presenter, bus registration and the overridden, empty
        // initDefaultTime. The edit title then replaces the add title.
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.schedule_edit);
        deleteBtn.setVisibility(View.VISIBLE);
        fillForm(schedule);
    }

    private void fillForm(Schedule schedule) {
        // Form state comes from the alarm times and the stored type values, the same fields that
        // buildSchedule turns back into a model.
        startTime = schedule.getAlarmStartTime();
        endTime = schedule.getAlarmEndTime();
        repeatType = RepeatType.getByValue(schedule.getRepeatType());
        remindType = RemindType.getByValue(schedule.getRemindType());
        setTimeRange(startTime, endTime);
        etTitle.setText(schedule.getContent());
        switchBtn.setCheckedImmediatelyNoEvent(schedule.isAllDay());
        tvRepeat.setText(repeatType.getDescription());
        tvRemind.setText(remindType.getDescription());
        etLocation.setText(schedule.getLocation());
        etRemark.setText(schedule.getDescription());
        setSelectedColorType(schedule.getColorIndex());
        // Puts the cursor after the last character of the loaded title.
        etTitle.setSelection(etTitle.length());
    }

    @Override
    protected void initDefaultTime() {
    }

    @Override
    protected void onRightClick(View view) {
        // Uses the same checks as the add screen; only the save path differs.
        if (TextUtils.isEmpty(getTitleText())) {
            ToastUtils.showToastRes(getActivity(), R.string.schedule_title_empty_tip);
            return;
        }
        if (endTime <= startTime) {
            ToastUtils.showToastRes(getActivity(), R.string.schedule_end_time_less_tip);
            return;
        }
        KeyboardUtils.hideSoftInputForView(etTitle);
        if (schedule.isRepeating()) {
            new ScheduleRepeatOptDialog()
                    .setListener(new ScheduleRepeatOptDialog.RepeatOptionListener() {
                        @Override
                        public void onOptionSelected(int option) {
                            saveWithRepeatOption(option);
                        }
                    })
                    .show(getFragmentManager());
        } else {
            // Non-repeating schedules skip the dialog and save with option 0.
            saveWithRepeatOption(0);
        }
    }

    private void saveWithRepeatOption(int option) {
        // buildSchedule stamps sync time with now; the original id and sync time are restored over
        // it, and the opened occurrence's times, where the chosen scope splits the series. An
        // in-place update (no repeat, or all) comes back with the edited times for the detail
        // screen. The chosen option travels in editScope.
        Schedule newSchedule = buildSchedule();
        newSchedule.setScheduleId(schedule.getScheduleId());
        newSchedule.setSyncTime(schedule.getSyncTime());
        // Traced through: a non-repeating schedule with option 0 keeps the edited times. A
        // repeating one with option 0 or 1 gets the opened times back, and option 2 keeps the
        // edited times.
        if (schedule.isRepeating() && option != 2) {
            newSchedule.setAlarmStartTime(schedule.getAlarmStartTime());
            newSchedule.setAlarmEndTime(schedule.getAlarmEndTime());
        }
        newSchedule.setEditScope(option);
        presenter.updateSchedule(newSchedule);
    }

    @OnClick(R.id.tv_delete)
    public void onDeleteClick() {
        KeyboardUtils.hideSoftInputForView(etTitle);
        // Repeating schedules choose the delete scope, passed in editScope; others get a plain
        // confirmation, and cancel does nothing.
        if (schedule.isRepeating()) {
            new ScheduleRepeatOptDialog()
                    .setDeleteMode(true)
                    .setListener(new ScheduleRepeatOptDialog.RepeatOptionListener() {
                        @Override
                        public void onOptionSelected(int option) {
                            // The option is written onto the opened schedule itself before it is
                            // sent for deletion.
                            schedule.setEditScope(option);
                            presenter.deleteSchedule(schedule);
                        }
                    })
                    .show(getFragmentManager());
        } else {
            CommonDialogBuilder.with(getActivity())
                    .message(R.string.schedule_delete_message)
                    .positiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.deleteSchedule(schedule);
                            // The delete request is sent before the dialog is dismissed; the
                            // result comes back in onScheduleDeleted or onOperationError.
                            dialog.dismiss();
                        }
                    })
                    .negativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onScheduleUpdated(Schedule schedule) {
        // Uses code 1 with the opened schedule's id as the third argument, while the CalendarItem
        // and DataChangeEvent use the returned schedule's id and start millis.
        ScheduleEvent.post(schedule, 1, this.schedule.getScheduleId().longValue());
        EventBusUtils.post(new CalendarItem(1, 2, schedule.getScheduleId(), schedule.getStartMillis()));
        DataChangeEvent.post(1, 2, schedule.getScheduleId(), schedule.getStartMillis());
        getActivity().finish();
    }

    @Override
    public void onOperationError(Throwable t) {
        ToastUtils.showToastText(getActivity(), t.getMessage());
    }

    @Override
    public void onScheduleDeleted(Schedule schedule) {
        // Follows the same pattern as onScheduleUpdated, with code 2 for the ScheduleEvent and 3
        // in the two calendar notifications.
        ScheduleEvent.post(schedule, 2, this.schedule.getScheduleId().longValue());
        EventBusUtils.post(new CalendarItem(1, 3, schedule.getScheduleId(), schedule.getStartMillis()));
        DataChangeEvent.post(1, 3, schedule.getScheduleId(), schedule.getStartMillis());
        getActivity().finish();
    }
}
