/*
 * Connects PayTestFragment to its inflated layout. It looks up the required text view and the two
 * pay buttons, and routes clicks through debouncing listeners to the fragment's click methods.
 * unbind undoes all of this and may be called only once.
 */
package cn.cynevik.calendar.android.pay.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class PayTestFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PayTestFragment target;

  /**
   * Kept so that unbind can detach the listener from this exact view.
   */
  private View wxPayButton;

  private View alipayButton;

  public PayTestFragment_ViewBinding(final PayTestFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws, naming the field in the message, if the layout lacks the id or the
    // view is not a TextView.
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_wx_pay, "method 'onWxPayClick'");
    wxPayButton = view;
    // The debouncing listener filters out rapid repeated clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWxPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alipay, "method 'onAlipayClick'");
    alipayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlipayClick();
      }
    });
  }

  @Override
  public void unbind() {
    PayTestFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;

    wxPayButton.setOnClickListener(null);
    wxPayButton = null;
    alipayButton.setOnClickListener(null);
    alipayButton = null;

    super.unbind();
  }
}
