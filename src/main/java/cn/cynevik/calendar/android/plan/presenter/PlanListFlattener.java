package cn.cynevik.calendar.android.plan.presenter;

import kotlin.jvm.internal.Intrinsics;

import cn.cynevik.calendar.android.plan.entity.Plan;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * An empty list becomes an error instead of an empty stream. The completion action that reruns
 * createDueRepeatChildren therefore never fires, and the loop ends.
 */
final class PlanListFlattener<T, R> implements Function {
    public static final PlanListFlattener INSTANCE = new PlanListFlattener();

    PlanListFlattener() {
    }

    public final Observable<Plan> apply(List<Plan> planEntities) {
        Intrinsics.checkParameterIsNotNull(planEntities, "planEntities");
        if (planEntities.size() > 0) {
            return Observable.fromIterable(planEntities);
        }
        return Observable.error(new RuntimeException("no more plan!"));
    }

    @Override
    public Object apply(Object obj) {
        return apply((List) obj);
    }
}
