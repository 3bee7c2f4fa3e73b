/*
 * Connects ReminderMainFragment's annotated fields to the views in its layout and wires the top
 * card's click to onTopCardClick. The constructor finds each view by id. ButterKnife's
 * findRequiredView throws when an id is missing, and the quoted field names are used in that
 * message. unbind nulls every field, detaches the click listener and then hands over to the base
 * binding, so it may run only once per binding.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.reminder.view.ReminderConstraintLayout;
import cn.cynevik.calendar.android.reminder.view.ReminderDaysNumView;
import cn.cynevik.calendar.android.view.CommonEmptyView;

public class ReminderMainFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ReminderMainFragment target;

  /**
   * Kept only so that unbind can remove the click listener it attached.
   */
  private View topCardView;

  public ReminderMainFragment_ViewBinding(final ReminderMainFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTopLayout = butterknife.internal.Utils.findRequiredView(source, R.id.top_layout, "field 'mTopLayout'");
    target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mFirstContentTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.first_content, "field 'mFirstContentTv'", TextView.class);
    target.mFirstDateTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.first_date, "field 'mFirstDateTv'", TextView.class);
    target.daysNumView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.first_day, "field 'daysNumView'", ReminderDaysNumView.class);
    target.topCardLayout = butterknife.internal.Utils.findRequiredView(source, R.id.top_card_layout, "field 'topCardLayout'");
    target.tvDayUnit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_day_unit, "field 'tvDayUnit'", TextView.class);
    target.themeIv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_img, "field 'themeIv'", ImageView.class);
    target.navAdd = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'navAdd'", ImageView.class);
    target.emptyView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", CommonEmptyView.class);
    // One view, top_card_view, serves both as the topCardShadowView field and as the click target.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.top_card_view, "field 'topCardShadowView' and method 'onTopCardClick'");
    target.topCardShadowView = view;
    topCardView = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTopCardClick();
      }
    });
    target.listCardShadowView = butterknife.internal.Utils.findRequiredView(source, R.id.list_card_view, "field 'listCardShadowView'");
    target.reminderConstraintLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reminder_main_layout, "field 'reminderConstraintLayout'", ReminderConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ReminderMainFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopLayout = null;
    target.mRecyclerView = null;
    target.mFirstContentTv = null;
    target.mFirstDateTv = null;
    target.daysNumView = null;
    target.topCardLayout = null;
    target.tvDayUnit = null;
    target.themeIv = null;
    target.navAdd = null;
    target.emptyView = null;
    target.topCardShadowView = null;
    target.listCardShadowView = null;
    target.reminderConstraintLayout = null;

    // Removing the listener stops a late click from reaching a fragment whose fields are now null.
    topCardView.setOnClickListener(null);
    topCardView = null;

    // The base class unbinds last, after this class's own fields are cleared.
    super.unbind();
  }
}
