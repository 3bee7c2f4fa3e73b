/*
 * Wires the three option rows of LoginSocialDialog, item1 to item3, to their click methods through
 * debouncing listeners, and keeps each row so unbind can detach it. unbind throws if the binding
 * was already cleared, then removes all three listeners before handing off to the base binding.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.R;

import cn.cynevik.assistant.android.notes.view.BaseBottomOptDialog_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginSocialDialog_ViewBinding extends BaseBottomOptDialog_ViewBinding {
  private LoginSocialDialog target;

  private View viewItem3;

  private View viewItem2;

  private View viewItem1;

  @UiThread
  public LoginSocialDialog_ViewBinding(final LoginSocialDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each row is required; a missing id makes the constructor fail with the quoted method name.
    view = Utils.findRequiredView(source, R.id.item1, "method 'onItem1Click'");
    viewItem1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItem1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item2, "method 'onItem2Click'");
    viewItem2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItem2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item3, "method 'onItem3Click'");
    viewItem3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItem3Click();
      }
    });
  }

  @Override
  public void unbind() {
    // Checks the field directly, since no dialog fields need clearing here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewItem1.setOnClickListener(null);
    viewItem1 = null;
    viewItem2.setOnClickListener(null);
    viewItem2 = null;
    viewItem3.setOnClickListener(null);
    viewItem3 = null;

    // The base binding is released last, after this class's own views.
    super.unbind();
  }
}
