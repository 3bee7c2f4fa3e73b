/*
 * Connects FindPasswordEmailInputFragment to its layout. The constructor looks up the required
 * email field and the next button, and sends next-button clicks to sendCodeAndNext through a
 * debouncing listener. unbind reverses this and may run only once per binding.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.R;

import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FindPasswordEmailInputFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FindPasswordEmailInputFragment target;

  private View viewNext;

  @UiThread
  public FindPasswordEmailInputFragment_ViewBinding(final FindPasswordEmailInputFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Fails with the quoted description if the view is missing or is not an EditText.
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next, "method 'sendCodeAndNext'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendCodeAndNext();
      }
    });
  }

  @Override
  public void unbind() {
    FindPasswordEmailInputFragment target = this.target;
    // Clearing target before anything else makes a second unbind throw instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;

    // Removing the listener drops the click handler's reference to the fragment.
    viewNext.setOnClickListener(null);
    viewNext = null;

    super.unbind();
  }
}
