/*
 * Binds the repeat-option dialog's views from its root view into the dialog's fields, and routes
 * clicks to its handlers. The background and the tv_cancel view both call onCancelClick, and
 * item1, item2 and item3 each call their own onItemNClick. The constructor runs the base binding
 * first and wires the click views, and unbind reverses it all with the base unbind last. Bindings
 * can be cleared only once.
 */
package cn.cynevik.calendar.android.schedule.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ScheduleRepeatOptDialog_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Held until unbind, where it is set to null; a null value marks the bindings as cleared.
   */
  private ScheduleRepeatOptDialog target;

  /**
   * The click views are kept here as well as in target fields, because unbind nulls the target
   * fields first but still needs the views to detach their listeners.
   */
  private View bgClickView;

  private View item1ClickView;

  private View item2ClickView;

  private View item3ClickView;

  private View cancelClickView;

  public ScheduleRepeatOptDialog_ViewBinding(final ScheduleRepeatOptDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description names the field and method so that a missing id fails with a readable
    // message instead of leaving bgView null.
    view = Utils.findRequiredView(source, R.id.bg, "field 'bgView' and method 'onCancelClick'");
    target.bgView = view;
    bgClickView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
    view = Utils.findRequiredView(source, R.id.item1, "field 'item1' and method 'onItem1Click'");
    // castView checks that the view found for item1 is a TextView before storing it.
    target.item1 = Utils.castView(view, R.id.item1, "field 'item1'", TextView.class);
    item1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItem1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item2, "field 'item2' and method 'onItem2Click'");
    target.item2 = Utils.castView(view, R.id.item2, "field 'item2'", TextView.class);
    item2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItem2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item3, "field 'item3' and method 'onItem3Click'");
    target.item3 = Utils.castView(view, R.id.item3, "field 'item3'", TextView.class);
    item3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItem3Click();
      }
    });
    // tv_cancel gets only a listener and no dialog field, so the reference kept here is its only
    // handle for unbind.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancelClick'");
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleRepeatOptDialog target = this.target;
    // A second unbind fails at once instead of dereferencing listener views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgView = null;
    target.contentView = null;
    target.item1 = null;
    target.item2 = null;
    target.item3 = null;

    // Listeners are detached through the references stored by the constructor, because the dialog
    // fields were already cleared above.
    bgClickView.setOnClickListener(null);
    bgClickView = null;
    item1ClickView.setOnClickListener(null);
    item1ClickView = null;
    item2ClickView.setOnClickListener(null);
    item2ClickView = null;
    item3ClickView.setOnClickListener(null);
    item3ClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;

    // The base class is unbound last, after this class's own fields and listeners.
    super.unbind();
  }
}
