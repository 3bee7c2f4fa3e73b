/*
 * Screen for editing one existing reminder. It loads the reminder by the id in its arguments,
 * fills the inherited input widgets from it, and when the right toolbar text is tapped it writes
 * the widget values back into the same Reminder object and saves it. Three presenters share the
 * data source from ReminderManager: loadPresenter fetches the detail, updatePresenter saves
 * through updateStatus, and deletePresenter removes the reminder after a confirm dialog. Each
 * presenter answers through one of the view callbacks below. The save and delete callbacks post
 * change events and finish the hosting activity.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.calendar.model.CalendarItem;
import cn.cynevik.calendar.android.event.DataChangeEvent;
import cn.cynevik.calendar.android.reminder.ReminderManager;
import cn.cynevik.calendar.android.reminder.event.ReminderRefreshEvent;
import cn.cynevik.calendar.android.reminder.event.ReminderUpdateEvent;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailContract;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailPresenterImpl;
import cn.cynevik.calendar.android.reminder.presenter.ReminderStatusContract;
import cn.cynevik.calendar.android.reminder.presenter.ReminderStatusPresenterImpl;
import cn.cynevik.calendar.android.reminder.presenter.ReminderUpdateContract;
import cn.cynevik.calendar.android.reminder.presenter.ReminderUpdatePresenterImpl;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.util.ToastUtils;
import cn.cynevik.calendar.android.view.CommonDialogBuilder;

import java.util.Date;

/**
 * 编辑日程页面
 */

public class ReminderUpdateFragment extends ReminderInputFragment implements ReminderUpdateContract.UpdateView,
        ReminderDetailContract.DetailView,
        ReminderStatusContract.StatusView {
    /**
     * Read from the arguments in onCreate. The load and delete calls both use it, and saving
     * passes it alongside the edited reminder.
     */
    long reminderId;
    ReminderDetailContract.DetailPresenter loadPresenter;
    /**
     * Saves edits through updateStatus; the result comes back in onStatusUpdated or onStatusError.
     */
    ReminderStatusContract.StatusPresenter updatePresenter;
    /**
     * Removes the reminder through deleteReminder; the result comes back in onDeleted or
     * onDeleteError.
     */
    ReminderUpdateContract.UpdatePresenter deletePresenter;
    /**
     * Set only by onDetailLoaded and null until a load succeeds. fillFields, saveReminder and
     * onDeleted each check for null before using it.
     */
    private Reminder reminder;

    /**
     * Create the fragment through this factory so the "reminder_id" argument that onCreate reads
     * is present. If the key were absent, Bundle.getLong would give 0.
     */
    public static ReminderUpdateFragment newInstance(long reminderId) {
        ReminderUpdateFragment fragment = new ReminderUpdateFragment();
        Bundle args = new Bundle();
        args.putLong("reminder_id", reminderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        reminderId = getArguments().getLong("reminder_id");
        loadPresenter = new ReminderDetailPresenterImpl(this, ReminderManager.getDataSource());
        updatePresenter = new ReminderStatusPresenterImpl(this, ReminderManager.getDataSource());
        deletePresenter = new ReminderUpdatePresenterImpl(this, ReminderManager.getDataSource());
        // The load starts before the view exists; its result is applied later by onDetailLoaded.
        loadPresenter.loadDetail(Account.getCurrentSid(), reminderId);
    }

    /**
     * Switches the inherited input layout into edit mode: the edit title, confirm text on the
     * right, and the delete row shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.reminder_edit_title);
        setRightTextRes(R.string.ok);
        initDeleteButton();
    }

    /**
     * Releases all three presenters when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        loadPresenter.dispose();
        updatePresenter.dispose();
        deletePresenter.dispose();
    }

    /**
     * The delete row only opens a confirmation. deleteReminder runs from the positive button, and
     * the cancel button is given no listener.
     */
    void initDeleteButton() {
        layoutDeleteReminder.setVisibility(View.VISIBLE);
        layoutDeleteReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialogBuilder.create(getActivity())
                        .setMessage(R.string.reminder_delete_tip)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePresenter.deleteReminder(Account.getCurrentSid(), reminderId);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Copies the loaded reminder into the inherited fields and widgets. It does nothing until a
     * reminder has been loaded.
     */
    private void fillFields() {
        Reminder reminder = this.reminder;
        if (reminder == null) {
            return;
        }
        // The lunar flag is kept in the reminder's all-day field, and saveReminder writes it back
        // with setAllDay, so the two must stay paired.
        lunar = reminder.isAllDay();
        date = reminder.getDate();
        repeatType = RepeatType.ofValue(reminder.getRepeatType());
        remindTypes.clear();
        // Remind types are rebuilt from the repeat rule string, which is the same string
        // saveReminder writes from getRemindTypesString.
        remindTypes.addAll(RemindType.parseTypes(reminder.getRepeatRule()));
        // Runs after lunar, date, repeat type and remind types are set, so it works from the
        // loaded values.
        refreshAll();

        mStickySwitch.setChecked(reminder.isEnabled());
        mContentEt.setText(reminder.getDayLabel());
        mRemarkEt.setText(reminder.getNote());
        mContentEt.setSelection(mContentEt.length());

        // The completed flag sets the anniversary switch without firing its change event.
        // saveReminder maps the switch back to status 1 or 0.
        mAnniversarySwitch.setCheckedImmediatelyNoEvent(reminder.isCompleted());
        //0包含本日 1不包含本日
        if(reminder.getPastMode()==0){
            // Past modes other than 0 or 1 leave both radio buttons as they were.
            rbCalcInclude.setChecked(true);
            rbCalcExclude.setChecked(false);
        }else if(reminder.getPastMode()==1){
            rbCalcInclude.setChecked(false);
            rbCalcExclude.setChecked(true);
        }
        onInputChanged();
    }

    /**
     * Returns without saving if nothing was loaded, or if the content text is empty; the empty
     * case shows a toast first.
     */
    private void saveReminder() {
        if (reminder == null) {
            return;
        }
        String content = mContentEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastRes(getActivity(), R.string.reminder_content_empty_message);
            return;
        }
        reminder.setDayLabel(content);
        // The updated time is stored in whole seconds, truncated: 5,999 ms since the epoch becomes
        // 5.
        reminder.setUpdatedTime(new Date().getTime() / 1000);
        reminder.setAllDay(lunar);
        reminder.setDate(date);
        reminder.setNote(mRemarkEt.getText().toString());
        reminder.setRepeatType(repeatType.getValue());
        reminder.setRepeatRule(getRemindTypesString());
        reminder.setEnabled(mStickySwitch.isChecked());
        // Status is 1 when the anniversary switch is on and 0 when it is off, the inverse of how
        // fillFields reads isCompleted.
        reminder.setStatus(mAnniversarySwitch.isChecked() ? 1 : 0);
        reminder.setPastMode(getCalcType());

        // The save completes in onStatusUpdated, which closes the screen; on failure onStatusError
        // shows the message and the screen stays open.
        updatePresenter.updateStatus(reminderId, reminder);
    }

    /**
     * Stores the reminder before filling so that later save and delete calls see it.
     */
    @Override
    public void onDetailLoaded(Reminder reminder) {
        this.reminder = reminder;
        fillFields();
    }

    @Override
    public void onDetailError(Throwable error) {
        ToastUtils.showToastText(getActivity(), error.getMessage());
    }

    @Override
    public void onStatusUpdated(Reminder reminder) {
        // The events are posted after finish(). The second CalendarItem argument is 2 here and 3
        // in onDeleted.
        getActivity().finish();
        ReminderUpdateEvent.post(reminder);
        EventBusUtils.post(new CalendarItem(2, 2, reminder.getReminderId(), reminder.getTimeMs()));
        DataChangeEvent.post(2, 2, reminder.getReminderId(), reminder.getTimeMs());
    }

    @Override
    public void onStatusError(Throwable error) {
        ToastUtils.showToastText(getActivity(), error.getMessage());
    }

    /**
     * Events are posted only when a reminder was loaded, because they carry its id and time. The
     * activity is finished either way.
     */
    @Override
    public void onDeleted() {
        if (reminder != null) {
            ReminderRefreshEvent.post(reminder);
            EventBusUtils.post(new CalendarItem(2, 3, reminder.getReminderId(), reminder.getTimeMs()));
            DataChangeEvent.post(2, 3, reminder.getReminderId(), reminder.getTimeMs());
        }
        getActivity().finish();
    }

    @Override
    public void onDeleteError(Throwable error) {
        ToastUtils.showToastText(getActivity(), error.getMessage());
    }

    /**
     * The right toolbar text acts as the save action.
     */
    @Override
    protected void onRightClick(View view) {
        saveReminder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reminder_frag_update;
    }


}
