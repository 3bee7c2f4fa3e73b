/*
 * Binds the category picker's RecyclerView by id, and throws if the layout lacks it. unbind clears
 * that field, and a second call throws IllegalStateException.
 */
package cn.cynevik.calendar.android.reminder.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;

public class ReminderCateTypeFragment_ViewBinding extends BaseFragment_ViewBinding {
   private ReminderCateTypeFragment target;

   @UiThread
   public ReminderCateTypeFragment_ViewBinding(ReminderCateTypeFragment target, View source) {
      super(target, source);
      this.target = target;
      target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
   }

   @Override
   public void unbind() {
      ReminderCateTypeFragment target = this.target;
      if(target != null) {
         this.target = null;
         target.recyclerView = null;
         super.unbind();
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
