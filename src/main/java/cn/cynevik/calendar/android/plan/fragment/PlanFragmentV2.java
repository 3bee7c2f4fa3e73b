package cn.cynevik.calendar.android.plan.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.plan.activity.PlanAddActivity;
import cn.cynevik.calendar.android.plan.detail.TodayPlanFragment;

/**
 * The to-do page: a nav panel with the page title over the plan list (TodayPlanFragment, shown as a
 * child in fl_plan_content), and the floating right button that adds a plan. MainActivity shows it as
 * the plan tab; TodoMainActivity shows it on its own (TodoMainFragment).
 */
public class PlanFragmentV2 extends BaseFragment {

    /** The activity holding the bottom tab bar under this page. */
    public interface BottomBarHost {

        /** alpha 0..1 of the mask laid over the bottom tab bar. */
        void onMaskAlphaChanged(float alpha);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_v2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) return;
        // After a restore the child fragment is back already: it is added once.
        Fragment content = getChildFragmentManager().findFragmentById(R.id.fl_plan_content);
        if (content == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_plan_content, TodayPlanFragment.Companion.newInstance())
                    .commit();
        }
        view.findViewById(R.id.right_button).setOnClickListener(v -> PlanAddActivity.Launcher.start(requireContext(), null));
    }

    /**
     * The tab pager tells this page when it is shown; the plan list inside it is told in turn (it
     * files old finished plans on its first showing). A host without a pager shows it at once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Fragment content = isAdded() ? getChildFragmentManager().findFragmentById(R.id.fl_plan_content) : null;
        if (content != null && content.getView() != null) content.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /** Drops the views a subclass cached; this class caches none. */
    public void clearViewCache() {
    }
}
