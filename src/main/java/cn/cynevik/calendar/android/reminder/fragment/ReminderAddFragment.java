/*
 * Builds a new Reminder from the inherited input form and hands it to a save presenter. Submission
 * starts at onRightClick, passes through the presenter's limit check and submitReminder's
 * validation, and ends in presenter.save. The presenter reports back through onSaved or
 * onSaveError, because this fragment is passed to it as the SaveView. The presenter exists only
 * between onActivityCreated, where it is built, and onDestroy, where it is disposed, so the right
 * button must not be handled before the activity is created.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.event.DataChangeEvent;
import cn.cynevik.calendar.android.reminder.ReminderManager;
import cn.cynevik.calendar.android.reminder.event.ReminderChangedEvent;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderSaveContract;
import cn.cynevik.calendar.android.reminder.presenter.ReminderSavePresenterImpl;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.KeyboardUtils;

import java.util.Date;

/**
 * Creates a new reminder from the input form. On success it posts a ReminderChangedEvent, a
 * CalendarItem and a DataChangeEvent, then closes the activity.
 */
public class ReminderAddFragment extends ReminderInputFragment implements ReminderSaveContract.SaveView {

    /**
     * Assigned in onActivityCreated and disposed in onDestroy; null before onActivityCreated runs.
     */
    ReminderSaveContract.SavePresenter presenter;

    public static ReminderAddFragment newInstance() {
        return new ReminderAddFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.reminder_add_title);
        setRightTextRes(R.string.ok);

        // Passing this as the view means the save result comes back through onSaved or onSaveError
        // below.
        presenter = new ReminderSavePresenterImpl(this, ReminderManager.getDataSource());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dispose();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reminder_frag_add;
    }

    @Override
    public void onSaved(Reminder model) {
        // ReminderMainFragment subscribes to ReminderChangedEvent and reloads its list when it
        // arrives.
        ReminderChangedEvent.post(model);

        // post event
        CalendarItem calendarItem = new CalendarItem(2, 1, model.getReminderId(), model.getTimeMs());
        // The bus item carries the same four values as the DataChangeEvent below: 2, 1, the
        // reminder id and its time.
        EventBusUtils.post(calendarItem);
        // The same change for the main screen, which updates the reminder widgets.
        DataChangeEvent.post(2, 1, model.getReminderId(), model.getTimeMs());

        // Finishing only on success leaves the form open after an error, so the user can press the
        // button again.
        getActivity().finish();
    }

    @Override
    public void onSaveError(Throwable error) {
        // Only a fixed message is shown; the error itself is not displayed, and the form keeps its
        // input.
        Toast.makeText(getActivity(), R.string.reminder_add_fail_tip, Toast.LENGTH_SHORT).show();
    }

    private void submitReminder() {
        String content = mContentEt.getText().toString();
        // TextUtils.isEmpty treats null and "" alike, but whitespace such as " " passes. On empty
        // input the method returns before the keyboard is hidden or a model is built.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.reminder_content_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // hide soft input
        KeyboardUtils.hideSoftInput(getActivity(), mContentEt);

        Reminder model = new Reminder();
        model.setTitle(Account.getCurrentSid());
        model.setDayLabel(content);
        // The creation time is stored in seconds: 1234567 ms becomes 1234 s, and the remainder is
        // dropped by integer division.
        model.setCreatedTime(new Date().getTime() / 1000);
        model.setAllDay(lunar);
        model.setDate(date);
        model.setNote(mRemarkEt.getText().toString());
        model.setRepeatType(repeatType.getValue());
        model.setRepeatRule(getRemindTypesString());
        model.setEnabled(mStickySwitch.isChecked());
        // Status is 1 when the anniversary switch is on and 0 otherwise.
        model.setStatus(mAnniversarySwitch.isChecked() ? 1 : 0);
        // 往事模式
        model.setPastMode(getCalcType());
        presenter.save(model);
    }

    @Override
    protected void onRightClick(View v) {
        // When checkLimit returns false, nothing is validated or saved.
        if (presenter.checkLimit(getActivity(), Account.getCurrentSid())) {
            submitReminder();
        }
    }
}
