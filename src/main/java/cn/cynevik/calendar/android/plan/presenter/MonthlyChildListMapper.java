/*
 * Copies the Iterable that the parent save in createMonthlyChild emits into a List with toList, so
 * that method can return Observable<List<Plan>>. It holds no state, so one shared INSTANCE serves
 * every call.
 */
package cn.cynevik.calendar.android.plan.presenter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import cn.cynevik.calendar.android.plan.entity.Plan;

import io.reactivex.functions.Function;

import java.util.List;

final class MonthlyChildListMapper<T, R> implements Function {
    public static final MonthlyChildListMapper INSTANCE = new MonthlyChildListMapper();

    MonthlyChildListMapper() {
    }

    public final List<Plan> apply(Iterable<? extends Plan> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return CollectionsKt.toList(it);
    }

    @Override
    public Object apply(Object obj) {
        return apply((Iterable) obj);
    }
}
