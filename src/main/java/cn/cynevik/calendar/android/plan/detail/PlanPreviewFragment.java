/*
 * Shows one plan read-only and lets the user mark it done or flip its allDay flag, which the title
 * bar shows with the favor icon. The plan id comes from arguments set by PlanPreviewFactory or
 * from saved state under the key "plan_id", and onActivityCreated passes it to the presenter's
 * loadPlanDetail. The fragment is passed to the presenter as its view and implements the plan
 * listener interfaces. onPlanChanged fills every row from a Plan and keeps it in the plan field,
 * and onPlansMoved handles the result of updatePlans calls. The checkbox and title-bar clicks
 * change the stored plan and send it back through updatePlans with a source code that onPlansMoved
 * later checks.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.drawable.FragmentViewFinder;
import cn.cynevik.calendar.android.drawable.ViewExtensionsKt;
import cn.cynevik.calendar.android.plan.reminder.AlarmCanceller;
import cn.cynevik.calendar.android.plan.component.CommonSettingView;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import cn.cynevik.calendar.android.plan.entity.SpecialCategoryIds;
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent;
import cn.cynevik.calendar.android.plan.presenter.PlanListeners;
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter;
import cn.cynevik.calendar.android.plan.util.SoundPlayer;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.store.PlanStore;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;
import cn.cynevik.calendar.android.util.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * plan stays null until onPlanChanged or onPlansMoved sets it, so the click handlers check it
 * before using it.
 */
public final class PlanPreviewFragment extends BaseFragment implements PlanListeners.OnPlanChangedListener,
        PlanListeners.OnPlansMovedListener {

    /**
     * Shared factory; its DefaultConstructorMarker argument is ignored, so null is passed.
     */
    public static final PlanPreviewFactory FACTORY = new PlanPreviewFactory(null);
    /**
     * Id of the plan shown. It is 0 until read from saved state or arguments, and
     * onSaveInstanceState writes it back.
     */
    private long planId;
    /**
     * Last plan received through the listener callbacks. The click handlers change this same
     * object before sending it to updatePlans.
     */
    private Plan plan;
    /**
     * Host context when it implements PlanPreviewListener; otherwise null, and the edit action
     * then does nothing.
     */
    private PlanPreviewListener listener;
    private HashMap viewCache;
    private final Lazy abcFinishDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.abc_finish));
    private final Lazy tvContentDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_content));
    private final Lazy tvLevelDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_level));
    private final Lazy tvRemarkDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_remark));
    private final Lazy tvCateDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.tv_cate));
    private final Lazy divider1Delegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.divider1));
    private final Lazy divider2Delegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.divider2));
    private final Lazy levelViewDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.level));
    private final Lazy csDateDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.cs_date));
    private final Lazy csAlertDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.cs_alert));
    private final Lazy csRepeatDelegate = LazyKt.lazy(new FragmentViewFinder(this, R.id.cs_repeat));
    /**
     * Reads and writes plans through a ReminderPlanStore wrapping a DbPlanStore, with this
     * fragment as the presenter's view.
     */
    private final PlanPresenter presenter = new PlanPresenter((View2) this, new ReminderPlanStore(new DbPlanStore()));

    /**
     * Static accessor the anonymous click listener uses to reach the current plan; returns null
     * before any plan has arrived.
     */
    public static final Plan getPlan(PlanPreviewFragment fragment) {
        return fragment.plan;
    }

    /**
     * Static accessor the anonymous click listener uses to call updatePlans.
     */
    public static final PlanPresenter getPresenter(PlanPreviewFragment fragment) {
        return fragment.presenter;
    }

    @Override
    protected View getTitleBarView() {
        // Hands the base class the titleBar field it already holds.
        return this.titleBar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is kept; any other context leaves listener
        // null.
        if (context instanceof PlanPreviewListener) {
            this.listener = (PlanPreviewListener)context;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initTitleBar sets the favor icon to off, so running it after the load could overwrite
        // the state onPlanChanged shows.
        this.initTitleBar();
        this.loadPlanFromArguments(savedInstanceState);
        this.setupCheckListener();
    }

    private final void setupCheckListener() {
        // Each click toggles done on the stored plan and saves it; with no plan loaded yet the
        // click is ignored.
        this.getAbc_finish().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Plan plan = PlanPreviewFragment.getPlan(PlanPreviewFragment.this);
                if(plan != null) {
                    // done is flipped first, so the branch below reads the new value. Marking done
                    // plays the done sound and sets repeatType to 0, and clearing it sets
                    // repeatType to 1 and plays the cancel sound.
                    plan.setDone(!plan.getDone());
                    if(plan.getDone()) {
                        SoundPlayer.getInstance().playDone();
                        plan.setRepeatType(0);
                    } else {
                        plan.setRepeatType(1);
                        SoundPlayer.getInstance().playCancel();
                    }

                    // Source 16 is not 4, so onPlansMoved takes its done branch and cancels the
                    // alarm when the plan is now done.
                    PlanPreviewFragment.getPresenter(PlanPreviewFragment.this).updatePlans(CollectionsKt.listOf(plan), null, 16);
                }

            }
        });
    }

    /**
     * Sets the title, the edit text and the favor-off icon on the right side of the title bar.
     */
    private final void initTitleBar() {
        this.setTitleRes(R.string.plan_detail_check);
        this.setRightTextRes(R.string.edit);
        this.setRightIcon(R.drawable.nav_favor_off);
        // The right text view may be absent, so it is shown only when it exists.
        if(this.titleBarRightTv != null) {
            ViewExtensionsKt.show(this.titleBarRightTv);
        }

    }

    @Override
    protected void onRightClick(View view) {
        // A click on tv_right opens the editor through the host. Any other non-null view routed
        // here toggles allDay when a plan is loaded.
        if(view != null) {
            if(view.getId() == R.id.tv_right) {
                if(this.listener != null) {
                    PlanPreviewListener listener = this.listener;
                    Plan current = this.plan;
                    // Opening the editor needs a loaded plan; without one, Intrinsics.throwNpe
                    // throws a NullPointerException.
                    if(current == null) {
                        Intrinsics.throwNpe();
                    }

                    listener.onEditPlan(current);
                }
            } else if(this.plan != null) {
                Plan current = this.plan;
                current.setAllDay(!current.getAllDay());
                // Source 4 tells onPlansMoved to refresh the favor icon and show a toast instead
                // of cancelling an alarm.
                this.presenter.updatePlans(CollectionsKt.listOf(current), null, 4);
            }
        }

    }

    /**
     * Saved state wins over arguments, so a recreated fragment keeps the id it was showing. With
     * neither, planId keeps its current value, 0 on a new fragment, and that value is still passed
     * to loadPlanDetail.
     */
    private final void loadPlanFromArguments(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.planId = savedInstanceState.getLong("plan_id");
        } else {
            Bundle arguments = this.getArguments();
            if(arguments != null) {
                this.planId = arguments.getLong("plan_id");
            }
        }

        this.presenter.loadPlanDetail(this.planId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the factory and loadPlanFromArguments, so a recreated fragment
        // reloads the same plan.
        outState.putLong("plan_id", this.planId);
    }

    @Override
    public void onPlansMoved(List<? extends Plan> plans, List<Integer> oldIds, int actionSource) {
        // The PlanRefreshEvent is posted on every call, before any branch is taken.
        ContextExtensionsKt.postEvent(new PlanRefreshEvent(null, false, false, 5, null));
        // Only the first plan is used; an empty list throws IndexOutOfBoundsException here.
        this.plan = plans.get(0);
        // Source 4 comes from the allDay toggle in onRightClick. The icon and toast follow the new
        // value, so true shows nav_favor_on and plan_has_collect.
        if(actionSource == 4) {
            ImageView rightIcon = this.titleBarRightIv;
            if(rightIcon != null) {
                rightIcon.setImageResource(plans.get(0).getAllDay() ? R.drawable.nav_favor_on : R.drawable.nav_favor_off);
            }

            if(plans.get(0).getAllDay()) {
                ContextExtensionsKt.showToast(R.string.plan_has_collect);
            } else {
                ContextExtensionsKt.showToast(R.string.plan_not_collect);
            }
        } else if(plans.get(0).getDone()) {
            // For any other source a done plan has its alarm cancelled. The Long id is cast to
            // int, which keeps its low 32 bits, so id 5 cancels alarm 5.
            AlarmCanceller.cancelAlarm((int)plans.get(0).getId().longValue());
        }

    }

    @Override
    public void onPlanChanged(Plan plan) {
        // Kept before rendering so the click handlers act on the plan now shown.
        this.plan = plan;
        TextView textView = this.getTv_level();
        String content;
        // Colour 0 to 3 picks the matching priority_level entry and start drawable: 0 has none, 1
        // blue, 2 yellow and 3 red. Any other value falls back to entry 0 with no drawable.
        switch(plan.getColor()) {
        case 0: {
            content = ContextExtensionsKt.getStringArray(R.array.priority_level)[0];
            TextView levelTextView = this.getTv_level();
            ViewExtensionsKt.setDrawableStart(levelTextView, null);
            break;
        }
        case 1: {
            content = ContextExtensionsKt.getStringArray(R.array.priority_level)[1];
            TextView levelTextView = this.getTv_level();
            ViewExtensionsKt.setDrawableStart(levelTextView, R.drawable.shape_priority_blue);
            break;
        }
        case 2: {
            content = ContextExtensionsKt.getStringArray(R.array.priority_level)[2];
            TextView levelTextView = this.getTv_level();
            ViewExtensionsKt.setDrawableStart(levelTextView, R.drawable.shape_priority_yellow);
            break;
        }
        case 3: {
            content = ContextExtensionsKt.getStringArray(R.array.priority_level)[3];
            TextView levelTextView = this.getTv_level();
            ViewExtensionsKt.setDrawableStart(levelTextView, R.drawable.shape_priority_red);
            break;
        }
        default: {
            content = ContextExtensionsKt.getStringArray(R.array.priority_level)[0];
            TextView levelTextView = this.getTv_level();
            ViewExtensionsKt.setDrawableStart(levelTextView, null);
        }
        }

        textView.setText(content);
        View targetView;
        // A second pass over the colour drives the level bar: 0 makes it invisible, and 1 to 3
        // show it tinted low, middle or high. There is no default case, so other values leave the
        // bar as it was.
        switch(plan.getColor()) {
        case 0:
            targetView = this.getLevelView();
            ViewExtensionsKt.makeInvisible(targetView);
            break;
        case 1:
            targetView = this.getLevelView();
            ViewExtensionsKt.show(targetView);
            this.getLevelView().setBackgroundColor(ContextExtensionsKt.getColor(R.color.plan_priority_low));
            break;
        case 2:
            targetView = this.getLevelView();
            ViewExtensionsKt.show(targetView);
            this.getLevelView().setBackgroundColor(ContextExtensionsKt.getColor(R.color.plan_priority_middle));
            break;
        case 3:
            targetView = this.getLevelView();
            ViewExtensionsKt.show(targetView);
            this.getLevelView().setBackgroundColor(ContextExtensionsKt.getColor(R.color.plan_priority_high));
        }

        CommonSettingView settingView = this.getCsAlert();
        // plan.getLevel() indexes plan_alarm_time directly, so it must lie within that array's
        // bounds.
        String timeNotify = ContextExtensionsKt.getStringArray(R.array.plan_alarm_time)[plan.getLevel()];
        settingView.setSecondTitleText(timeNotify);
        // A positive alarm time shows as a relative date and a time of day joined by a space. A
        // value of 0 or less shows plan_date_not_set and hides the alert and repeat rows along
        // with both dividers.
        if(plan.getAlarmTime() > 0L) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(plan.getAlarmTime());
            content = DateUtils.formatRelativeCalendar(c, false, true);
            String timeOfDay = DateUtils.formatTimeOfDay(c);
            this.getCsDate().setSecondTitleText(content + " " + timeOfDay);
        } else {
            CommonSettingView dateView = this.getCsDate();
            timeNotify = this.getString(R.string.plan_date_not_set);
            dateView.setSecondTitleText(timeNotify);
            targetView = this.getCsAlert();
            ViewExtensionsKt.hide(targetView);
            targetView = this.getCs_repeat();
            ViewExtensionsKt.hide(targetView);
            targetView = this.getDivider1();
            ViewExtensionsKt.hide(targetView);
            targetView = this.getDivider2();
            ViewExtensionsKt.hide(targetView);
        }

        settingView = this.getCs_repeat();
        // status indexes plan_repeat_item the same way level indexes plan_alarm_time.
        timeNotify = ContextExtensionsKt.getStringArray(R.array.plan_repeat_item)[plan.getStatus()];
        settingView.setSecondTitleText(timeNotify);
        TextView label = this.getTv_content();
        label.setText(plan.getName());
        label = this.getTv_remark();
        label.setText(plan.getRemark());
        AppCompatCheckBox finishBox = this.getAbc_finish();
        finishBox.setChecked(plan.getDone());
        ImageView rightIcon = this.titleBarRightIv;
        if(rightIcon != null) {
            // Same icon rule onPlansMoved uses for source 4, so the icon matches allDay after a
            // full reload too.
            rightIcon.setImageResource(plan.getAllDay() ? R.drawable.nav_favor_on : R.drawable.nav_favor_off);
        }

        Long categoryId = plan.getCategoryId();
        // Intrinsics.areEqual compares the boxed ids by value and accepts null, so a null category
        // id matches none of the special ids.
        if(Intrinsics.areEqual(categoryId, SpecialCategoryIds.ID_DRAFT)) {
            this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_inbox, 0, 0, 0);
            label = this.getTv_cate();
            label.setText(ContextExtensionsKt.getString(R.string.plan_belong_type_collect));
        } else if(Intrinsics.areEqual(categoryId, SpecialCategoryIds.ID_ARCHIVED)) {
            this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_next, 0, 0, 0);
            label = this.getTv_cate();
            label.setText(ContextExtensionsKt.getString(R.string.plan_belong_type_next));
        } else if(Intrinsics.areEqual(categoryId, SpecialCategoryIds.ID_UNCATEGORIZED)) {
            this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_someday, 0, 0, 0);
            label = this.getTv_cate();
            label.setText(ContextExtensionsKt.getString(R.string.plan_belong_type_future));
        } else if(Intrinsics.areEqual(categoryId, SpecialCategoryIds.ID_DEFAULT)) {
            this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_stars, 0, 0, 0);
            label = this.getTv_cate();
            label.setText(ContextExtensionsKt.getString(R.string.plan_has_collect));
        } else if(Intrinsics.areEqual(categoryId, SpecialCategoryIds.ID_ALL)) {
            this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_archives, 0, 0, 0);
            label = this.getTv_cate();
            label.setText(ContextExtensionsKt.getString(R.string.plan_belong_type_time));
        } else {
            // Ordinary categories: sortOrder 0 to 4 picks the custom, book, shopping, film or
            // music icon and any other value the custom icon, with the category name as label. A
            // null category leaves tv_cate unchanged.
            PlanCategory category = plan.getCategory();
            if(category != null) {
                switch(category.getSortOrder()) {
                case 0:
                    this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_custom, 0, 0, 0);
                    label = this.getTv_cate();
                    label.setText(plan.getCategory().getName());
                    break;
                case 1:
                    this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_book, 0, 0, 0);
                    label = this.getTv_cate();
                    label.setText(plan.getCategory().getName());
                    break;
                case 2:
                    this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_shopping, 0, 0, 0);
                    label = this.getTv_cate();
                    label.setText(plan.getCategory().getName());
                    break;
                case 3:
                    this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_film, 0, 0, 0);
                    label = this.getTv_cate();
                    label.setText(plan.getCategory().getName());
                    break;
                case 4:
                    this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_music, 0, 0, 0);
                    label = this.getTv_cate();
                    label.setText(plan.getCategory().getName());
                    break;
                default:
                    this.getTv_cate().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.todo_icon_custom, 0, 0, 0);
                    label = this.getTv_cate();
                    label.setText(plan.getCategory().getName());
                }
            }

        }

    }

    /**
     * The getters look up the view in the current fragment view.
     */
    private final AppCompatCheckBox getAbc_finish() {
        // getView() returns null before the view exists and after it is destroyed, so these
        // getters must only run between those points.
        return (AppCompatCheckBox)this.getView().findViewById(R.id.abc_finish);
    }

    private final TextView getTv_content() {
        return (TextView)this.getView().findViewById(R.id.tv_content);
    }

    private final TextView getTv_level() {
        return (TextView)this.getView().findViewById(R.id.tv_level);
    }

    private final TextView getTv_remark() {
        return (TextView)this.getView().findViewById(R.id.tv_remark);
    }

    private final TextView getTv_cate() {
        return (TextView)this.getView().findViewById(R.id.tv_cate);
    }

    private final View getDivider1() {
        return this.getView().findViewById(R.id.divider1);
    }

    private final View getDivider2() {
        return this.getView().findViewById(R.id.divider2);
    }

    private final View getLevelView() {
        return this.getView().findViewById(R.id.level);
    }

    private final CommonSettingView getCsDate() {
        return (CommonSettingView)this.getView().findViewById(R.id.cs_date);
    }

    private final CommonSettingView getCsAlert() {
        return (CommonSettingView)this.getView().findViewById(R.id.cs_alert);
    }

    private final CommonSettingView getCs_repeat() {
        return (CommonSettingView)this.getView().findViewById(R.id.cs_repeat);
    }

    @Override
    protected int getLayoutId() {
        // Layout resource that provides every id the getters look up.
        return R.layout.fragment_plan_show_detail_layout;
    }

    /**
     * Empties viewCache when the map exists; a null map is left alone.
     */
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base class has torn the view down.
        this.clearViewCache();
    }

    /**
     * Implemented by the host context to handle edit requests; onAttach picks it up.
     */
    public interface PlanPreviewListener {
        void onEditPlan(Plan plan);
    }

    /**
     * Builds preview fragments with the plan id stored in their arguments.
     */
    public static final class PlanPreviewFactory {

        private PlanPreviewFactory() {
        }

        /**
         * Delegates to the private constructor and ignores the marker.
         */
        public PlanPreviewFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final PlanPreviewFragment newInstance(long planId) {
            PlanPreviewFragment fragment = new PlanPreviewFragment();
            Bundle bundle = new Bundle();
            // Stored under plan_id, the key loadPlanFromArguments reads when there is no saved
            // state.
            bundle.putLong("plan_id", planId);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
