/*
 * Groups the contract between plan screens and their presenter. PlanOperations, a Presenter, lists
 * the requests a view can make, and each other nested interface extends View2 and declares the
 * callback that returns a result to the view. OnEventListener and OnEmptyListener declare no
 * method of their own and serve as marker types. The outer class has only a private constructor
 * and the single INSTANCE, so it acts as a namespace. DefaultArgs lets a caller pass a bit mask
 * that fills optional arguments before the call reaches an operations object.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.Pair;

import cn.cynevik.calendar.android.base.response.Presenter;
import cn.cynevik.calendar.android.base.response.View2;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;

import java.util.List;

public final class PlanListeners {

    /**
     * Sole instance; the private constructor below prevents any other.
     */
    public static final PlanListeners INSTANCE = new PlanListeners();

    private PlanListeners() {
    }

    public interface PlanOperations extends Presenter {

        void addPlan(Plan plan, Long categoryId);

        void updatePlans(List<? extends Plan> plans, List<Integer> changedIndex, int targetStep);

        void deletePlans(List<? extends Plan> plans, List<Integer> indexList);

        void createDueRepeatChildren();

        void loadDraftPlans();

        void loadPlansByType(int type, String sid, long cateId);

        void togglePlanPin(Plan plan, int position);

        void movePlanToType(Plan plan, int type, int action);

        void autoFileFinishedPlans();

        /**
         * Static helpers that fill an optional argument before forwarding. Bit 2 of mask replaces
         * the second argument after the operations object with null, and a non-null marker throws
         * UnsupportedOperationException instead of forwarding. Example: addPlan(ops, plan, 7L, 2,
         * null) calls ops.addPlan(plan, null), while mask 0 keeps 7L.
         */
        final class DefaultArgs {


            public static void addPlan(PlanOperations operations, Plan plan, Long categoryId, int mask, Object marker) {
                // Only bit 2 is tested; other mask bits are ignored, and plan is always forwarded
                // as given.
                if ((mask & 2) != 0) {
                    categoryId = (Long) null;
                }
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addPlan");
                } else {
                    operations.addPlan(plan, categoryId);

                }
            }


            public static void updatePlans(PlanOperations operations, List plans, List changedIndex, int targetStep, int mask, Object marker) {
                // Only changedIndex can be defaulted; targetStep is always passed through
                // unchanged.
                if ((mask & 2) != 0) {
                    changedIndex = (List) null;
                }
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updatePlans");
                } else {
                    operations.updatePlans(plans, changedIndex, targetStep);

                }
            }



            public static void deletePlans(PlanOperations operations, List plans, List indexList, int mask, Object marker) {
                if ((mask & 2) != 0) {
                    // With bit 2 set, deletePlans receives a null index list, so implementations
                    // must accept null there.
                    indexList = (List) null;
                }
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deletePlans");
                } else {
                    operations.deletePlans(plans, indexList);

                }
            }


        }
    }

    public interface OnFinishListener extends View2 {

        void onFinish();
    }

    public interface OnNamesLoadedListener extends View2 {

        void onNamesLoaded(List<String> names);
    }

    public interface OnEventListener extends View2 {

    }

    public interface OnRefreshListener extends View2 {

        void onRefresh();
    }

    public interface OnPlanActionListener extends View2 {

        void onPlanAction(Plan plan, int state);

    }

    public interface OnTodoRemovedListener extends View2 {

        void onTodoRemoved(PlanCategory planGroup);
    }

    public interface OnTodoChangedListener extends View2 {

        void onTodoChanged(PlanCategory planGroup);
    }

    public interface OnTodoAddedListener extends View2 {

        void onTodoAdded(PlanCategory planGroup);
    }

    public interface OnEmptyListener extends View2 {

    }

    public interface OnTodosLoadedListener extends View2 {

        void onTodosLoaded(List<? extends PlanCategory> categoryList);
    }

    public interface OnPlanGroupsLoadedListener extends View2 {

        /**
         * Each entry pairs a text label with a Plan; the wildcards accept lists built from
         * subtypes of either.
         */
        void onPlanGroupsLoaded(List<? extends Pair<? extends CharSequence, ? extends Plan>> planGroupList);
    }

    public interface OnPlanProgressListener extends View2 {

        /**
         * Takes the same plan and position pair that PlanOperations.togglePlanPin receives.
         */
        void onPlanPinToggled(Plan plan, int position);
    }

    public interface OnPlansUpdatedListener extends View2 {

        void onPlansUpdated(List<? extends Plan> plans, List<Integer> indexList);

    }

    public interface OnPlansMovedListener extends View2 {

        /**
         * Adds targetStep to the plans and index list of onPlansUpdated, matching the parameters
         * of PlanOperations.updatePlans.
         */
        void onPlansMoved(List<? extends Plan> plans, List<Integer> indexList, int targetStep);

    }

    public interface OnPlanChangedListener extends View2 {

        void onPlanChanged(Plan plan);
    }

    public interface OnPlansChangedListener extends View2 {
        void onPlansChanged(List<? extends Plan> plans);
    }

    public interface OnPlansLoadedListener extends View2 {

        void onPlansLoaded(List<? extends Plan> plans);
    }

    public interface OnPlanSelectedListener extends View2 {

        void onPlanSelected(Plan plan);
    }

    /** Told when PlanPresenter.loadPlan fails (the plan does not exist). */
    public interface OnLoadErrorListener extends View2 {
        void onLoadError(Throwable error);
    }
}
