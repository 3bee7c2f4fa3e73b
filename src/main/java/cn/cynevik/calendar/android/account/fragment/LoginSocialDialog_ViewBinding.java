package cn.cynevik.calendar.android.account.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.R;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Only click listeners are bound. No fields of LoginSocialDialog are set, so unbind has nothing to
 * clear on target.
 */
public class LoginSocialDialog_ViewBinding extends BaseBottomOptDialog_ViewBinding {
  private LoginSocialDialog target;

  private View view2131296455;

  private View view2131296476;

  private View view2131296489;

  @UiThread
  public LoginSocialDialog_ViewBinding(final LoginSocialDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.item1, "method 'onItem1Click'");
    // Field names do not follow item order. item1 is held in view2131296489, item2 in
    // view2131296476 and item3 in view2131296455.
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItem1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item2, "method 'onItem2Click'");
    view2131296476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItem2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item3, "method 'onItem3Click'");
    view2131296455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItem3Click();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared on the first call, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its field is cleared, so none of the three views keeps the
    // dialog reachable.
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296476.setOnClickListener(null);
    view2131296476 = null;
    view2131296455.setOnClickListener(null);
    view2131296455 = null;

    super.unbind();
  }
}
