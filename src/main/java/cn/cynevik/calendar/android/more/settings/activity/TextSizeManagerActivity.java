/*
 * Lets the user pick the calendar text size with four radio buttons mapped to levels -1 (small),
 * 0, 1 and 2 (biggest). The stored level is read from CalendarHelper on create and its button is
 * checked. Picking a button only changes the textSize field. When the screen finishes, that level
 * is stored and a SettingsDefaults event is posted, but only if it differs from the stored one.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.os.Bundle;
import android.widget.RadioGroup;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.drawable.ActivityViewFinder;
import cn.cynevik.calendar.android.util.EventBusUtils;
import cn.cynevik.calendar.android.more.settings.model.SettingsDefaults;
import com.wm.calendar.util.CalendarHelper;

public final class TextSizeManagerActivity extends BaseActivity {
  private int textSize;
  /**
   * The radio group is looked up on first use, not when the activity is constructed.
   */
  private final Lazy tsSelectorDelegate = LazyKt.lazy(new ActivityViewFinder(this, R.id.rg_ts_selector));

  @Override protected int getLayoutId() {
    return R.layout.activity_text_size_manager_layout;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.text_size_title);
    textSize = CalendarHelper.getCalendarSize(this);
    // A stored level outside -1..2 leaves every button unchecked, and textSize keeps that value,
    // so finish writes nothing unless a button is picked.
    switch (textSize) {
      case -1:
        getTsSelector().check(R.id.rb_small);
        break;
      case 0:
        getTsSelector().check(R.id.rb_normal);
        break;
      case 1:
        getTsSelector().check(R.id.rb_bigger);
        break;
      case 2:
        getTsSelector().check(R.id.rb_biggest);
        break;
      default:
        break;
    }
    // The listener is attached after the initial check, so that check does not fire it.
    getTsSelector().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
          case R.id.rb_small:
            setTextSize(TextSizeManagerActivity.this, -1);
            break;
          case R.id.rb_normal:
            setTextSize(TextSizeManagerActivity.this, 0);
            break;
          case R.id.rb_bigger:
            setTextSize(TextSizeManagerActivity.this, 1);
            break;
          case R.id.rb_biggest:
            setTextSize(TextSizeManagerActivity.this, 2);
            break;
          default:
            break;
        }
      }
    });
  }

  private RadioGroup getTsSelector() {
    return (RadioGroup) tsSelectorDelegate.getValue();
  }

  @Override public void finish() {
    // Comparing with the stored level skips needless writes. For example, with 0 stored, picking 1
    // and then 0 again stores nothing and posts no event.
    if (CalendarHelper.getCalendarSize(this) != textSize) {
      CalendarHelper.setCalendarSize(this, textSize);
      EventBusUtils.post(new SettingsDefaults());
    }
    super.finish();
  }

  public static final void setTextSize(TextSizeManagerActivity activity, int size) {
    activity.textSize = size;
  }
}
