/*
 * Binds the detail screen's eleven views into ScheduleDetailFragment's fields for ButterKnife and
 * clears them again on unbind. Because unbind sets every field to null, fragment code that runs
 * later, such as delayed or async callbacks, must check those fields first.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.schedule.view.DetailTimeView;

public class ScheduleDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ScheduleDetailFragment target;

  public ScheduleDetailFragment_ViewBinding(ScheduleDetailFragment target, View source) {
    // The base binding runs first for the shared base views.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted name labels that error.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvDate1 = Utils.findRequiredViewAsType(source, R.id.tv_date1, "field 'tvDate1'", TextView.class);
    target.tvDate2 = Utils.findRequiredViewAsType(source, R.id.tv_date2, "field 'tvDate2'", TextView.class);
    target.tvRepeat = Utils.findRequiredViewAsType(source, R.id.tv_repeat, "field 'tvRepeat'", TextView.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
    target.detailTimeView = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'detailTimeView'", DetailTimeView.class);
    // Bound as a plain View, so no class check is made.
    target.otherSchedulesLayout = Utils.findRequiredView(source, R.id.other_schedules, "field 'otherSchedulesLayout'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    // Held in a local so this.target can be cleared before the fields are nulled; a second unbind
    // throws.
    ScheduleDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvLocation = null;
    target.tvDate1 = null;
    target.tvDate2 = null;
    target.tvRepeat = null;
    target.tvRemind = null;
    target.tvRemark = null;
    target.detailTimeView = null;
    target.otherSchedulesLayout = null;
    target.recyclerView = null;
    target.scrollView = null;

    // The base unbind runs last, after this class's fields are cleared.
    super.unbind();
  }
}
