package cn.cynevik.calendar.android.reminder.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cynevik.calendar.android.base.BaseFragment_ViewBinding;
import cn.cynevik.calendar.android.view.CommonEmptyView;

import cn.cynevik.calendar.android.R;

/**
 * Looks up the fragment's views by resource id. A missing required view throws during
 * construction. topCardShadowView is also the click target for onTopCardClick, and it is kept in
 * topCardView so unbind can clear its listener.
 */
public class HomeReminderFragment_ViewBinding extends BaseFragment_ViewBinding {
   private HomeReminderFragment target;
   private View topCardView;

   @UiThread
   public HomeReminderFragment_ViewBinding(final HomeReminderFragment target, View source) {
      super(target, source);
      this.target = target;
      target.mRecyclerView = Utils.findRequiredViewAsType(source, 2131297822, "field 'mRecyclerView'", RecyclerView.class);
      target.mTodayRecyclerView = Utils.findRequiredViewAsType(source, 2131298236, "field 'mTodayRecyclerView'", RecyclerView.class);
      target.mFirstContentTv = Utils.findRequiredViewAsType(source, 2131298379, "field 'mFirstContentTv'", TextView.class);
      target.mFirstDateTv = Utils.findRequiredViewAsType(source, 2131298393, "field 'mFirstDateTv'", TextView.class);
      target.tvDaysNum = Utils.findRequiredViewAsType(source, 2131298401, "field 'tvDaysNum'", TextView.class);
      target.tvTime = Utils.findRequiredViewAsType(source, 2131298732, "field 'tvTime'", TextView.class);
      target.tvDayUnit = Utils.findRequiredViewAsType(source, 2131298410, "field 'tvDayUnit'", TextView.class);
      target.tvHourUnit = Utils.findRequiredViewAsType(source, 2131298480, "field 'tvHourUnit'", TextView.class);
      target.tvMinUnit = Utils.findRequiredViewAsType(source, 2131298537, "field 'tvMinUnit'", TextView.class);
      target.tvSecUnit = Utils.findRequiredViewAsType(source, 2131298676, "field 'tvSecUnit'", TextView.class);
      target.ivTopCardBg = Utils.findRequiredViewAsType(source, 2131297183, "field 'ivTopCardBg'", ImageView.class);
      target.ivTodaySign = Utils.findRequiredViewAsType(source, 2131297351, "field 'ivTodaySign'", ImageView.class);
      target.emptyView = Utils.findRequiredViewAsType(source, 2131296780, "field 'emptyView'", CommonEmptyView.class);
      View view = Utils.findRequiredView(source, 2131298255, "field 'topCardShadowView' and method 'onTopCardClick'");
      target.topCardShadowView = view;
      this.topCardView = view;
      // The debouncing listener ignores a second click that arrives before the first one has been
      // handled, so the detail screen is not opened twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onTopCardClick();
         }
      });
      target.listCardShadowView = Utils.findRequiredView(source, 2131297462, "field 'listCardShadowView'");
      target.listScrollView = Utils.findRequiredViewAsType(source, 2131297468, "field 'listScrollView'", NestedScrollView.class);
      target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
      target.list_top_line = Utils.findRequiredView(source, 2131297469, "field 'list_top_line'");
      target.today_card_view = Utils.findRequiredView(source, 2131298233, "field 'today_card_view'");
      target.iv_today_card_mark = Utils.findRequiredViewAsType(source, 2131297349, "field 'iv_today_card_mark'", ImageView.class);
   }

   /**
    * Nulls every bound field so the fragment holds no views after its view is destroyed. Code that
    * runs later, such as the countdown, must null-check them. A second unbind throws
    * IllegalStateException.
    */
   @Override
   public void unbind() {
      HomeReminderFragment target = this.target;
      if(target != null) {
         this.target = null;
         target.mRecyclerView = null;
         target.mTodayRecyclerView = null;
         target.mFirstContentTv = null;
         target.mFirstDateTv = null;
         target.tvDaysNum = null;
         target.tvTime = null;
         target.tvDayUnit = null;
         target.tvHourUnit = null;
         target.tvMinUnit = null;
         target.tvSecUnit = null;
         target.ivTopCardBg = null;
         target.ivTodaySign = null;
         target.emptyView = null;
         target.topCardShadowView = null;
         target.listCardShadowView = null;
         target.listScrollView = null;
         target.contentLayout = null;
         target.list_top_line = null;
         target.today_card_view = null;
         target.iv_today_card_mark = null;
         // The listener captures target, so clearing it stops the view from holding a reference to
         // the fragment.
         this.topCardView.setOnClickListener(null);
         this.topCardView = null;
         super.unbind();
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
