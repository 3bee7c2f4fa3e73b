/*
 * Combiner for the combineLatest in attachToParent. It ignores the result of saving the parent and
 * returns the result of saving the plan itself, so onPlansMoved gets the attached plan. A null for
 * either argument still throws.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.jvm.internal.Intrinsics;

import cn.cynevik.calendar.android.plan.entity.Plan;

import io.reactivex.functions.BiFunction;

final class SecondArgSelector<T1, T2, R> implements BiFunction<Iterable<? extends Plan>, Iterable<? extends Plan>, Iterable<? extends Plan>> {
    public static final SecondArgSelector INSTANCE = new SecondArgSelector();

    SecondArgSelector() {
    }

    @Override
    public final Iterable<Plan> apply(Iterable<? extends Plan> first, Iterable<? extends Plan> second) {
        Intrinsics.checkParameterIsNotNull(first, "<anonymous parameter 0>");
        Intrinsics.checkParameterIsNotNull(second, "t2");
        return (Iterable<Plan>) second;
    }
}
