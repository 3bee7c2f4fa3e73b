package cn.cynevik.calendar.android.plan.presenter;

import kotlin.jvm.internal.Intrinsics;

import cn.cynevik.calendar.android.plan.entity.Plan;

import io.reactivex.functions.BiFunction;

/**
 * Discards the first result, so combineLatest in attachToParent waits for both saves but emits
 * only the second.
 */
final class SecondArgSelector<T1, T2, R> implements BiFunction<Iterable<? extends Plan>, Iterable<? extends Plan>, Iterable<? extends Plan>> {
    public static final SecondArgSelector INSTANCE = new SecondArgSelector();

    SecondArgSelector() {
    }

    @Override
    public final Iterable<Plan> apply(Iterable<? extends Plan> t1, Iterable<? extends Plan> t2) {
        Intrinsics.checkParameterIsNotNull(t1, "<anonymous parameter 0>");
        Intrinsics.checkParameterIsNotNull(t2, "t2");
        return (Iterable<Plan>) t2;
    }
}
