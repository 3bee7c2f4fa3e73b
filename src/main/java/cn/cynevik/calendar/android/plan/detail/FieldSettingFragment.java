/*
 * Edits the auto-archive settings: a switch for archiving automatically and an archive period in
 * years chosen from plan_filed_time. setupView loads both from AppSettings. Tapping the period row
 * pushes a FieldTimeListFragment onto the back stack, and its callback writes the chosen period
 * into fieldTime and relabels tv_time. The right title-bar action saves the switch and fieldTime,
 * then asks the PlanPresenter to archive finished plans. onFinish, the listener callback, posts a
 * PlanTitle event and closes the host activity.
 */
package cn.cynevik.calendar.android.plan.detail;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.AppSettings;
import cn.cynevik.calendar.android.plan.presenter.PlanListeners;
import cn.cynevik.calendar.android.plan.presenter.PlanPresenter;
import cn.cynevik.calendar.android.plan.store.DbPlanStore;
import cn.cynevik.calendar.android.plan.store.PlanStore;
import cn.cynevik.calendar.android.plan.store.ReminderPlanStore;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.plan.event.PlanTitle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class FieldSettingFragment extends BaseSettingFragment implements PlanListeners.OnFinishListener {
    @Override
    public void setupView(Bundle savedInstanceState) {
        // An attached activity is needed for AppSettings; without one this throws
        // NullPointerException instead of building the screen.
        if (null == getActivity()) {
            throw new NullPointerException();
        } else {
            Context context = (Context) getActivity();
            this.sp = new AppSettings(context);
            Switch switchAuto = (Switch) this.findCachedView(R.id.switch_auto);        //读取是否自动归档
            switchAuto.setChecked(this.sp.isAutoFiled());
            TextView timeView = (TextView) this.findCachedView(R.id.tv_time);
            float filedYear = sp.getFiledYear();
            this.fieldTime = filedYear;
            // Maps years to a label index: 0.5 gives 0, and each half year up to 3.0 adds one, so
            // 2.0 gives index 3. Any other stored value shows label 1, while fieldTime keeps that
            // value.
            timeView.setText(filedYear == 0.5f ?
                    ContextExtensionsKt.array(R.array.plan_filed_time)[0] :
                    filedYear == 1.0f ? ContextExtensionsKt.array(R.array.plan_filed_time)[1] :
                            filedYear == 1.5f ? ContextExtensionsKt.array(R.array.plan_filed_time)[2] :
                                    filedYear == 2.0f ? ContextExtensionsKt.array(R.array.plan_filed_time)[3] :
                                            filedYear == 2.5f ? ContextExtensionsKt.array(R.array.plan_filed_time)[4] :
                                                    filedYear == 3.0f ? ContextExtensionsKt.array(R.array.plan_filed_time)[5] :
                                                            ContextExtensionsKt.array(R.array.plan_filed_time)[1]);
            ((LinearLayout) this.findCachedView(R.id.ll_filed)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // getFragmentManager can be null when the fragment is not attached; the tap
                    // then does nothing.
                    FragmentManager fragmentManager = FieldSettingFragment.this.getFragmentManager();
                    if (null != fragmentManager) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();//Fragment的事务
                        if (null != transaction) {
                            // A new list fragment and a new callback are built on each tap.
                            FieldTimeListFragment timeListFragment = new FieldTimeListFragment();
                            // Receives the period picked in the list as a boxed Float and unboxes
                            // it before use.
                            final class FiledTimeCallback extends Lambda implements Function1 {
                                @Override
                                public Object invoke(Object item) {
                                    this.onFiledTimeSelected(((Number) item).floatValue());//选择的时间回调存起来
                                    return Unit.INSTANCE;
                                }

                                public final void onFiledTimeSelected(float time) {
                                    //获得选中的时间,确定是哪一个，并刷新状态
                                    setFieldTime(FieldSettingFragment.this, time);
                                    // Relabels with the same year-to-label mapping as setupView,
                                    // so the label shown matches the value that will be saved.
                                    TextView timeText = (TextView) FieldSettingFragment.this.findCachedView(R.id.tv_time);
                                    timeText.setText(time == 0.5f ? ContextExtensionsKt.array(R.array.plan_filed_time)[0] :
                                            time == 1.0f ? ContextExtensionsKt.array(R.array.plan_filed_time)[1] :
                                                    time == 1.5f ? ContextExtensionsKt.array(R.array.plan_filed_time)[2] :
                                                            time == 2.0f ? ContextExtensionsKt.array(R.array.plan_filed_time)[3] :
                                                                    time == 2.5f ? ContextExtensionsKt.array(R.array.plan_filed_time)[4] :
                                                                            time == 3.0f ? ContextExtensionsKt.array(R.array.plan_filed_time)[5] :
                                                                                    ContextExtensionsKt.array(R.array.plan_filed_time)[1]);
                                }

                                FiledTimeCallback() {
                                    super(1);
                                }
                            }
                            timeListFragment.setCallback(new FiledTimeCallback());
                            // Added over this fragment in R.id.container rather than replacing it,
                            // so this fragment's views and fieldTime stay while the list is shown.
                            FragmentTransaction added = transaction.add(R.id.container, (Fragment) timeListFragment);//加 列表选择fragment
                            if (null != added) {
                                // The back-stack entry lets the list's popBackStackImmediate, or
                                // the back key, remove it and return here.
                                FragmentTransaction backStacked = added.addToBackStack("");
                                if (null != backStacked) {
                                    backStacked.commit();
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onRightClick(View v) {
        // Saves the switch state and fieldTime. fieldTime starts at the stored period and changes
        // only when a period is picked on this screen.
        sp.setAutoFiled(((Switch) findCachedView(R.id.switch_auto)).isChecked());//保存自动归档 选择的时间
        sp.setFiledYear(this.fieldTime);
        planPresenter.autoFileFinishedPlans();
    }

    @Override
    public void onFinish() {
        // Posts PlanTitle with a null title, then closes the host activity if one is still
        // attached.
        ContextExtensionsKt.postEvent(new PlanTitle((String) null, 1, (DefaultConstructorMarker) null));
        if (null != getActivity()) {
            getActivity().finish();
        }

    }

    /**
     * Archive period in years as chosen on this screen; it is 1.0 until setupView copies in the
     * stored value.
     */
    private float fieldTime = 1.0F;
    /**
     * Settings store; null until setupView runs, so onRightClick depends on setupView having run
     * first.
     */
    private AppSettings sp;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_filed_setting_layout;
    }

    /**
     * Same lookup as the base class but backed by this class's own map, which the clearViewCache
     * override empties.
     */
    @Override
    public View findCachedView(int id) {
        if (null == this.viewCache) {
            this.viewCache = new HashMap();
        }

        View res = (View) this.viewCache.get(id);
        if (null == res) {
            View root = this.getView();
            if (null == root) {
                return null;
            }

            res = root.findViewById(id);
            this.viewCache.put(id, res);
        }

        return res;
    }

    /**
     * Static setter the period callback uses to write fieldTime on the given fragment.
     */
    public static final void setFieldTime(FieldSettingFragment fragment, float time) {
        fragment.fieldTime = time;
    }

    private final PlanPresenter planPresenter;

    private HashMap viewCache;

    @Override
    public void clearViewCache() {
        if (null != this.viewCache) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * The presenter gets this fragment as its View2 and a ReminderPlanStore wrapping a DbPlanStore
     * as its store.
     */
    public FieldSettingFragment() {
        this.planPresenter = new PlanPresenter((View2) this, new ReminderPlanStore(new DbPlanStore()));
    }
}
