/*
 * Keeps, in input order, the plans whose complete time is at or before the cutoff given to the
 * constructor, and returns them in a new list. autoFileFinishedPlans builds one per run with its
 * computed cutoff and maps its query result through it. The raw apply(Object) lets RxJava's
 * untyped Function reach the typed overload.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.jvm.internal.Intrinsics;

import cn.cynevik.calendar.android.plan.entity.Plan;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

final class ExpiredPlanFilter<T, R> implements Function {
    final long cutoffMillis;

    ExpiredPlanFilter(long cutoffMillis) {
        this.cutoffMillis = cutoffMillis;
    }

    public final List<Plan> apply(List<Plan> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        Iterable<Plan> iterable = it;
        Collection collection = new ArrayList();
        for (Object element : iterable) {
            Plan plan = (Plan) element;
            Intrinsics.checkExpressionValueIsNotNull(plan, "it");
            Date finishTime = plan.getCompleteTime();
            Intrinsics.checkExpressionValueIsNotNull(finishTime, "it.finishTime");
            // The bound is inclusive: a plan completed exactly at cutoffMillis is kept. A plan
            // with no complete time fails the check above with IllegalStateException.
            if (finishTime.getTime() <= this.cutoffMillis) {
                collection.add(element);
            }
        }
        return (List) collection;
    }

    @Override
    public Object apply(Object obj) {
        return apply((List) obj);
    }
}
