/*
 * Connects ScheduleFragment's fields and click handlers to its layout and undoes this again. The
 * constructor first lets the base binding run. It then looks up each required view, throwing if
 * one is missing, and stores it in the fragment field. For views with a handler, the view is also
 * kept here and given a debounced click listener that calls the fragment. unbind throws if called
 * twice. Otherwise it nulls the fragment fields and detaches each kept listener before the base
 * unbind.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.view.CommonEmptyView;
import cn.cynevik.calendar.android.view.refresh.RefreshLoadMoreLayout;

public class ScheduleFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set to null by unbind and checked there, so a second unbind throws instead of running twice.
   */
  private ScheduleFragment target;

  /**
   * Each kept view holds a click listener that unbind must remove. Fields without a handler are
   * not kept.
   */
  private View viewFloatButton;

  private View viewSearch;

  private View viewSubs;

  private View viewTitle;

  public ScheduleFragment_ViewBinding(final ScheduleFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws with the quoted field name in its message if the layout lacks the id or
    // the view has the wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.float_button, "field 'floatingActionButton' and method 'onAddClick'");
    target.floatingActionButton = Utils.castView(view, R.id.float_button, "field 'floatingActionButton'", FloatingActionButton.class);
    viewFloatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick();
      }
    });
    target.themeIv = Utils.findRequiredViewAsType(source, R.id.theme_img, "field 'themeIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'navSearch' and method 'onSearchClick'");
    target.navSearch = Utils.castView(view, R.id.iv_search, "field 'navSearch'", ImageView.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
    target.refreshLoadMoreLayout = Utils.findRequiredViewAsType(source, R.id.refresh_load_more, "field 'refreshLoadMoreLayout'", RefreshLoadMoreLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", CommonEmptyView.class);
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'subsIv' and method 'onSubsClick'");
    target.subsIv = Utils.castView(view, R.id.iv_left, "field 'subsIv'", ImageView.class);
    viewSubs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubsClick();
      }
    });
    // The title gets a click handler but no field on the fragment, so unbind only detaches its
    // listener.
    view = Utils.findRequiredView(source, R.id.title, "method 'onYearClick'");
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onYearClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared before the listeners, and all of this happens before the
    // base binding is released.
    target.recyclerView = null;
    target.floatingActionButton = null;
    target.themeIv = null;
    target.navSearch = null;
    target.refreshLoadMoreLayout = null;
    target.emptyView = null;
    target.subsIv = null;

    // Removing the listeners drops the views' references to the fragment through the click
    // callbacks.
    viewFloatButton.setOnClickListener(null);
    viewFloatButton = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewSubs.setOnClickListener(null);
    viewSubs = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;

    super.unbind();
  }
}
