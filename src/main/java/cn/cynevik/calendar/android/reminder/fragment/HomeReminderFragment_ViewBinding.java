/*
 * Binds HomeReminderFragment's view fields to views found by id under source, and sends clicks on
 * the top card shadow view to onTopCardClick. The findRequired lookups throw when a view is
 * missing or has the wrong type, and the description string names the field in that error. unbind
 * clears all of these bindings.
 */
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

public class HomeReminderFragment_ViewBinding extends BaseFragment_ViewBinding {
   private HomeReminderFragment target;
   /**
    * Kept so that unbind can remove the click listener it set.
    */
   private View topCardView;

   @UiThread
   public HomeReminderFragment_ViewBinding(final HomeReminderFragment target, View source) {
      // The base class binds its own fields before this class binds the fragment's fields.
      super(target, source);
      this.target = target;
      target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
      target.mTodayRecyclerView = Utils.findRequiredViewAsType(source, R.id.today_recycler_view, "field 'mTodayRecyclerView'", RecyclerView.class);
      target.mFirstContentTv = Utils.findRequiredViewAsType(source, R.id.first_content, "field 'mFirstContentTv'", TextView.class);
      target.mFirstDateTv = Utils.findRequiredViewAsType(source, R.id.first_date, "field 'mFirstDateTv'", TextView.class);
      target.tvDaysNum = Utils.findRequiredViewAsType(source, R.id.tv_widget_day, "field 'tvDaysNum'", TextView.class);
      target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.tvDayUnit = Utils.findRequiredViewAsType(source, R.id.tv_day_unit, "field 'tvDayUnit'", TextView.class);
      target.tvHourUnit = Utils.findRequiredViewAsType(source, R.id.tv_hour_unit, "field 'tvHourUnit'", TextView.class);
      target.tvMinUnit = Utils.findRequiredViewAsType(source, R.id.tv_min_unit, "field 'tvMinUnit'", TextView.class);
      target.tvSecUnit = Utils.findRequiredViewAsType(source, R.id.tv_sec_unit, "field 'tvSecUnit'", TextView.class);
      target.ivTopCardBg = Utils.findRequiredViewAsType(source, R.id.iv_top_card_bg, "field 'ivTopCardBg'", ImageView.class);
      target.ivTodaySign = Utils.findRequiredViewAsType(source, R.id.iv_today_sign, "field 'ivTodaySign'", ImageView.class);
      target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", CommonEmptyView.class);
      // This one view is both a field and a click target, so its description names both.
      View view = Utils.findRequiredView(source, R.id.top_card_shadow_view, "field 'topCardShadowView' and method 'onTopCardClick'");
      target.topCardShadowView = view;
      this.topCardView = view;
      // The debouncing listener drops taps that repeat in quick succession, so onTopCardClick does
      // not open the detail screen twice from one double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onTopCardClick();
         }
      });
      target.listCardShadowView = Utils.findRequiredView(source, R.id.list_card_shadow_view, "field 'listCardShadowView'");
      target.listScrollView = Utils.findRequiredViewAsType(source, R.id.list_scroll_view, "field 'listScrollView'", NestedScrollView.class);
      target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
      target.list_top_line = Utils.findRequiredView(source, R.id.list_top_line, "field 'list_top_line'");
      target.today_card_view = Utils.findRequiredView(source, R.id.today_card_view, "field 'today_card_view'");
      target.iv_today_card_mark = Utils.findRequiredViewAsType(source, R.id.iv_today_card_mark, "field 'iv_today_card_mark'", ImageView.class);
   }

   /**
    * Nulls every bound field so the fragment holds no views after teardown, and removes the click
    * listener before the base class unbinds. A second call finds target already null and throws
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
         this.topCardView.setOnClickListener(null);
         this.topCardView = null;
         super.unbind();
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
