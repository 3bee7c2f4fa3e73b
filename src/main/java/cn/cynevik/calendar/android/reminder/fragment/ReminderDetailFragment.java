/*
 * Shows one reminder's detail screen: it reads the reminder id from its arguments, asks a detail
 * presenter to load that reminder, and fills the card when onDetailLoaded arrives. applyTheme sets
 * colours, number style and icon choice, then rebinds the current reminder so they take effect.
 * Tapping the day count flips a two-child switcher and, for repeating reminders whose date is
 * still ahead, steps through a four-stage cycle of countdown and elapsed views. Update events
 * reload the reminder and refresh events close the activity; EventBus registration and the
 * presenter live from onActivityCreated to onDestroy.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.reminder.ReminderManager;
import cn.cynevik.calendar.android.reminder.activity.ReminderUpdateActivity;
import cn.cynevik.calendar.android.reminder.event.ReminderRefreshEvent;
import cn.cynevik.calendar.android.reminder.event.ReminderUpdateEvent;
import cn.cynevik.calendar.android.reminder.lunar.LunarUtils;
import cn.cynevik.calendar.android.reminder.model.Reminder;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailContract;
import cn.cynevik.calendar.android.reminder.presenter.ReminderDetailPresenterImpl;
import cn.cynevik.calendar.android.reminder.type.RemindType;
import cn.cynevik.calendar.android.reminder.type.RepeatType;
import cn.cynevik.calendar.android.reminder.view.ReminderDaysNumView;
import cn.cynevik.calendar.android.reminder.view.ReminderMultiPopupWindow;
import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReminderDetailFragment extends BaseFragment implements ReminderDetailContract.DetailView {

  @BindView(R.id.toolbar)
  View toolbar;
  @BindView(R.id.theme_image)
  ImageView themeImage;
  @BindView(R.id.card_bg)
  View cardBg;
  @BindView(R.id.tv_remark) TextView tvRemark;
  @BindView(R.id.days_num_view)
  ReminderDaysNumView daysNumView;
  @BindView(R.id.day_unit_iv)
  ImageView dayUnitIv;
  @BindView(R.id.days_num_format)
  TextView daysNumFormat;
  @BindView(R.id.days_num_switcher)
  ViewSwitcher daysNumSwitcher;
  @BindView(R.id.text_event_title)
  TextView textEventTitle;
  @BindView(R.id.text_date)
  TextView textDate;
  @BindView(R.id.text_repeat)
  TextView textRepeat;
  @BindView(R.id.text_remind)
  TextView textRemind;
  @BindView(R.id.text_sticky)
  TextView textSticky;
  @BindView(R.id.line_remark)
  View lineRemarkView;
  @BindView(R.id.card_shadow) FrameLayout cardShadow;
  @BindView(R.id.line_h) View lineH;
  @BindView(R.id.line_1) View line1;
  @BindView(R.id.line_2) View line2;

  /**
   * Set once in onCreate from the "reminder_id" argument and reused for every reload and for the
   * edit screen.
   */
  long reminderId;

  /**
   * True when the theme's day unit type is 0; then the day icon is always the white one instead of
   * orange or blue.
   */
  private boolean useWhiteIcons = true;

  ReminderDetailContract.DetailPresenter presenter;

  /**
   * Null until the first load finishes, and every handler that reads it returns early while it is
   * null.
   */
  private Reminder reminder;

  /**
   * The id goes in under "reminder_id", the same key onCreate reads, so it survives fragment
   * recreation.
   */
  public static ReminderDetailFragment newInstance(long reminderId) {
    ReminderDetailFragment fragment = new ReminderDetailFragment();
    Bundle args = new Bundle();
    args.putLong("reminder_id", reminderId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected View getTitleBarView() {
    return toolbar;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.reminder_fragment_detail;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reminderId = getArguments().getLong("reminder_id");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setRightTextRes(R.string.edit);
    setRightIcon(R.drawable.ic_nav_edit);
    // Registered before the first load so update and refresh events posted later reach this
    // fragment; onDestroy unregisters it.
    EventBus.getDefault().register(this);
    presenter = new ReminderDetailPresenterImpl(this, ReminderManager.getDataSource());
    // The presenter answers on the main thread through onDetailLoaded or onDetailError.
    presenter.loadDetail(Account.getCurrentSid(), reminderId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.dispose();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Writes every card field from the reminder; a null reminder leaves the views unchanged, which
   * happens when applyTheme runs before the load finishes.
   */
  private void bindReminder(Reminder reminder) {
    if (reminder == null) {
      return;
    }

    textEventTitle.setText(reminder.getContentSuffix());
    daysNumView.setFromDetail(true);
    daysNumView.setNumber(reminder.getDisplayDays(), getDaysNumStyle(reminder));
    dayUnitIv.setImageResource(getDayIcon(reminder));
    textDate.setText(reminder.formatDateLabel(false));
    textRepeat.setText(RepeatType.getDescriptionAt(reminder.getRepeatType()));
    // The remind rule is parsed into a list: one entry with value 0 shows the "none" text, more
    // than one shows the "multi" text, and otherwise the single entry's own description is shown.
    List<RemindType> remindTypes = RemindType.parseTypes(reminder.getRepeatRule());
    if (remindTypes.size() == 1 && remindTypes.get(0).getValue() == 0) {
      textRemind.setText(getString(R.string.reminder_remind_none));
    } else {
      textRemind.setText(remindTypes.size() > 1 ?
          getString(R.string.reminder_remind_multi) :
          remindTypes.get(0).getDescription());
    }
    textSticky.setText(getString(reminder.isEnabled() ? R.string.reminder_add_sticky : R.string.reminder_detail_no_sticky));
    // showDaysText reads the reminder field, not the parameter, so callers must store the reminder
    // in that field before calling this method.
    showDaysText(false);

    // With a note, it is shown after the prefix "备注：" and made scrollable inside its view; without
    // one, the text and scrolling are cleared and the note and its divider are hidden.
    if (!TextUtils.isEmpty(reminder.getNote())) {
      tvRemark.setVisibility(View.VISIBLE);
      tvRemark.setText("备注：" + reminder.getNote());
      tvRemark.setMovementMethod(ScrollingMovementMethod.getInstance());
      lineRemarkView.setVisibility(View.VISIBLE);
    } else {
      tvRemark.setText("");
      tvRemark.setMovementMethod(null);
      tvRemark.setVisibility(View.GONE);
      lineRemarkView.setVisibility(View.GONE);
    }

    // Completed reminders get a memorial icon left of the date, and others have any compound icon
    // removed.
    if (reminder.isCompleted()) {
      textDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dsm_icon_memorial_white, 0, 0, 0);
    } else {
      textDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  }

  /**
   * Style code passed to the day number view, 4 by default; applyTheme sets 4 when the theme's day
   * number type is 0 and 5 otherwise.
   */
  private int daysNumStyle = 4;

  /**
   * Info text colour from the theme, reused to tint the multi-remind popup.
   */
  private int themeColor;

  private int getDaysNumStyle(Reminder reminder) {
    return daysNumStyle;
  }

  /**
   * Without white icons, a reminder with zero or fewer days left gets the orange icon, and one
   * still in the future gets the blue icon.
   */
  private int getDayIcon(Reminder reminder) {
    if (useWhiteIcons) {
      return R.drawable.ic_detail_day_white;
    }
    return reminder.getDaysLeft() <= 0 ? R.drawable.ic_detail_day_orange : R.drawable.ic_detail_day_blue;
  }

  /**
   * Each load starts the display cycle over: the step is reset, the switcher returns to its first
   * child, and stage 0 is drawn.
   */
  @Override
  public void onDetailLoaded(Reminder reminder) {
    this.reminder = reminder;
    bindReminder(reminder);
    daysNumStep = 0;
    daysNumSwitcher.setDisplayedChild(0);
    advanceDaysNumDisplay();
  }

  @Override
  public void onDetailError(Throwable throwable) {
    Toast.makeText(getActivity(), R.string.reminder_get_detail_fail_tip, Toast.LENGTH_SHORT).show();
  }

  @Subscribe
  public void onReminderUpdateEvent(ReminderUpdateEvent event) {
    presenter.loadDetail(Account.getCurrentSid(), reminderId);
  }

  /**
   * Any refresh event closes the host activity, not only one for this reminder.
   */
  @Subscribe
  public void onReminderDeleteEvent(ReminderRefreshEvent event) {
    getActivity().finish();
  }

  @Override
  protected void onRightClick(View v) {
    ReminderUpdateActivity.start(getActivity(), reminderId);
  }

  @Override
  public boolean applyTheme(ThemeAttrs themeAttrs, String activityTag) {
    if (null != toolbar) {
      toolbar.setBackgroundColor(Color.TRANSPARENT);
    }
    ActivityUtils.setStatusBarDarkMode(getActivity(), themeAttrs.isDarkTheme());
    themeImage.setImageResource(themeAttrs.getThemeDrawable());
    // The back and edit icons are tinted with the same theme colour so they stay readable over the
    // theme image.
    if (titleBarBack != null) {
      titleBarBack.setImageResource(R.drawable.ic_nav_back);
      titleBarBack.setImageTintList(ColorStateList.valueOf(themeAttrs.getReminderDetailTopIconColor()));
    }
    if (titleBarRightIv != null) {
      titleBarRightIv.setImageResource(R.drawable.ic_nav_edit);
      titleBarRightIv.setImageTintList(ColorStateList.valueOf(themeAttrs.getReminderDetailTopIconColor()));
    }
    // A card colour of 0 means no card fill, so the background is cleared instead of drawing a
    // rounded rectangle.
    if (themeAttrs.getReminderDetailCardColor() != 0) {
      cardBg.setBackground(ContextExtensionsKt.roundRectDrawable(themeAttrs.getReminderDetailCardColor(), 4.0F));
    } else {
      cardBg.setBackgroundResource(0);
    }
    cardShadow.setBackgroundResource(themeAttrs.isReminderDetailCardHasShadow() ? R.drawable.ic_detail_dsm_card_shadow : 0);
    textEventTitle.setTextColor(themeAttrs.getReminderDetailTitleTextColor());
    daysNumFormat.setTextColor(themeAttrs.getReminderDetailTitleTextColor());
    textDate.setTextColor(themeAttrs.getReminderDetailInfoTextColor());
    textRepeat.setTextColor(themeAttrs.getReminderDetailInfoTextColor());
    textRemind.setTextColor(themeAttrs.getReminderDetailInfoTextColor());
    textSticky.setTextColor(themeAttrs.getReminderDetailInfoTextColor());
    tvRemark.setTextColor(themeAttrs.getReminderDetailInfoTextColor());
    lineH.setBackgroundColor(themeAttrs.getReminderDetailLineColor());
    line1.setBackgroundColor(themeAttrs.getReminderDetailLineColor());
    line2.setBackgroundColor(themeAttrs.getReminderDetailLineColor());
    lineRemarkView.setBackgroundColor(themeAttrs.getReminderDetailLineColor());
    daysNumStyle = themeAttrs.getReminderDetailDayNumType() == 0 ? 4 : 5;
    useWhiteIcons = themeAttrs.getReminderDetailDayUnitType() == 0;
    themeColor = themeAttrs.getReminderDetailInfoTextColor();
    // Rebinding applies the new style, icon choice and colours to an already loaded reminder;
    // before the first load this returns at once.
    bindReminder(reminder);
    return true;
  }

  @OnClick(R.id.text_remind)
  public void onRemindClick() {
    if (reminder == null) {
      return;
    }
    // The popup that lists every remind time opens only when there is more than one, because a
    // single entry is already shown in full.
    List<RemindType> remindTypes = RemindType.parseTypes(reminder.getRepeatRule());
    if (remindTypes.size() > 1) {
      new ReminderMultiPopupWindow(getActivity(), remindTypes, themeColor)
          .showAsDropDownWithOffset(textRemind);
    }
  }

  @OnClick(R.id.days_num_view)
  public void onDaysNumClick() {
    if (reminder == null) {
      return;
    }
    // Only a repeating reminder whose time is still after now moves to the next display stage; any
    // other tap only flips the switcher between its two children.
    if (reminder.isRepeating() && DateUtils.daysBetween(System.currentTimeMillis(), reminder.getTimeMs()) > 0) {
      advanceDaysNumDisplay();
    }
    daysNumSwitcher.showNext();
  }

  // Shows the day count split into rough years (365 days) and months (30 days).
  private void showDaysText(boolean elapsed) {
    // For the elapsed count, the days run from the reminder date to today plus the include-past
    // value; otherwise the absolute display days are used, so past and future counts format the
    // same way.
    int days;
    if (elapsed) {
      days = LunarUtils.daysBetween(reminder.getDate(), DateUtils.currentDate()) + reminder.getIncludePastValue();
    } else {
      days = Math.abs(reminder.getDisplayDays());
    }
    // Worked example: 400 days gives y = 1, d = 35, m = 1 and delta = 5, which shows "1年1月5天"; 30
    // days gives "1月0天" because the year part is left out when it is zero.
    int y = days / 365;
    int d = days % 365;
    int m = d / 30;
    int delta = d % 30;
    StringBuilder sb = new StringBuilder();
    if (y > 0) {
      sb.append(y).append("年");
    }
    if (m > 0) {
      sb.append(m).append("月");
    }
    // For a non-negative count the day part is always appended, even when it is 0.
    if (delta >= 0) {
      sb.append(delta).append("天");
    }
    daysNumFormat.setText(sb.toString());
  }

  /**
   * Current stage of the four-step display cycle, reset to 0 on each load.
   */
  private int daysNumStep = 0;

  /**
   * Stage 0 shows the countdown title, number, icon and date, stage 1 the countdown split into
   * years, months and days, stage 2 the elapsed title, number and date, and stage 3 the elapsed
   * split before starting over at 0. Each call draws one stage and moves to the next; the orange
   * icon in stage 2 is used only when white icons are off.
   */
  private void advanceDaysNumDisplay() {
    if (reminder == null) {
      return;
    }
    switch (daysNumStep) {
      case 0:
        textEventTitle.setText(reminder.getContentSuffix());
        daysNumView.setNumber(reminder.getDisplayDays(), getDaysNumStyle(reminder));
        dayUnitIv.setImageResource(getDayIcon(reminder));
        textDate.setText(reminder.formatDateLabel(false));
        daysNumStep++;
        break;
      case 1:
        showDaysText(false);
        daysNumStep++;
        break;
      case 2:
        textEventTitle.setText(reminder.getPastContentSuffix());
        daysNumView.setNumber(LunarUtils.daysBetween(reminder.getDate(),
            DateUtils.currentDate()) + reminder.getIncludePastValue(), getDaysNumStyle(reminder));
        if (!useWhiteIcons) {
          dayUnitIv.setImageResource(R.drawable.ic_detail_day_orange);
        }
        textDate.setText(reminder.formatDateLabel(true));
        daysNumStep++;
        break;
      case 3:
        showDaysText(true);
        // falls through to restart the cycle
      default:
        daysNumStep = 0;
    }
  }

}
