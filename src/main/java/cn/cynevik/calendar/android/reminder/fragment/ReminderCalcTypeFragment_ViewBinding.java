/*
 * Binds ReminderCalcTypeFragment's two radio buttons and routes taps on the include and exclude
 * rows to their click methods. The row views are not fragment fields, so this binding keeps them
 * itself.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ReminderCalcTypeFragment_ViewBinding extends BaseFragment_ViewBinding {
   private ReminderCalcTypeFragment target;
   /**
    * Held only so that unbind can remove this view's listener.
    */
   private View calcIncludeView;
   private View calcExcludeView;

   @UiThread
   public ReminderCalcTypeFragment_ViewBinding(final ReminderCalcTypeFragment target, View source) {
      super(target, source);
      this.target = target;
      target.rbCalcInclude = Utils.findRequiredViewAsType(source, R.id.rb_calc_include, "field 'rbCalcInclude'", RadioButton.class);
      target.rbCalcExclude = Utils.findRequiredViewAsType(source, R.id.rb_calc_exclude, "field 'rbCalcExclude'", RadioButton.class);
      // The description names only the method because this view is not stored on the fragment.
      View view = Utils.findRequiredView(source, R.id.calc_include_item, "method 'onCalcIncludeItemClick'");
      this.calcIncludeView = view;
      // Debounced, so a rapid second tap does not post a second event.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onCalcIncludeItemClick();
         }
      });
      view = Utils.findRequiredView(source, R.id.calc_exclude_item, "method 'onCalcExcludeItemClick'");
      this.calcExcludeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onCalcExcludeItemClick();
         }
      });
   }

   /**
    * Clears the radio fields and both listeners. A second call throws IllegalStateException
    * because target is already null.
    */
   @Override
   public void unbind() {
      ReminderCalcTypeFragment target = this.target;
      if(target != null) {
         this.target = null;
         target.rbCalcInclude = null;
         target.rbCalcExclude = null;
         this.calcIncludeView.setOnClickListener(null);
         this.calcIncludeView = null;
         this.calcExcludeView.setOnClickListener(null);
         this.calcExcludeView = null;
         super.unbind();
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
