/*
 * Connects the all-day switch and the six tappable date, time, repeat and remind views of the add
 * form to ScheduleAddFragment's handlers for ButterKnife, on top of the bindings its base class
 * sets up. Each found view is kept in a field only so that unbind can detach its listener. unbind
 * may run once; a second call throws because target is already null.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;

public class ScheduleAddFragment_ViewBinding extends ScheduleAddBaseFragment_ViewBinding {
  private ScheduleAddFragment target;

  private View viewSwitchAllDay;

  private View viewStartDate;

  private View viewStartTime;

  private View viewEndDate;

  private View viewEndTime;

  private View viewRowRepeat;

  private View viewRowRemind;

  public ScheduleAddFragment_ViewBinding(final ScheduleAddFragment target, View source) {
    // The base binding runs first, so the inherited form views are bound before these listeners
    // are attached.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted text names
    // the method in that error.
    view = Utils.findRequiredView(source, R.id.switch_all_day, "method 'onSwitchAllDay'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onSwitchAllDay();
      }
    });
    viewSwitchAllDay = view;
    view = Utils.findRequiredView(source, R.id.start_date, "method 'onStartTimeClick'");
    viewStartDate = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables them after
    // the current one, so a double tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTimeClick();
      }
    });
    // Start date and start time share one handler; end date and end time below do the same with
    // onEndTimeClick.
    view = Utils.findRequiredView(source, R.id.start_time, "method 'onStartTimeClick'");
    viewStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date, "method 'onEndTimeClick'");
    viewEndDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time, "method 'onEndTimeClick'");
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.row_repeat, "method 'onRepeatClick'");
    viewRowRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRepeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.row_remind, "method 'onRemindClick'");
    viewRowRemind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemindClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ((CompoundButton) viewSwitchAllDay).setOnCheckedChangeListener(null);
    viewSwitchAllDay = null;
    viewStartDate.setOnClickListener(null);
    viewStartDate = null;
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndDate.setOnClickListener(null);
    viewEndDate = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewRowRepeat.setOnClickListener(null);
    viewRowRepeat = null;
    viewRowRemind.setOnClickListener(null);
    viewRowRemind = null;

    super.unbind();
  }
}
