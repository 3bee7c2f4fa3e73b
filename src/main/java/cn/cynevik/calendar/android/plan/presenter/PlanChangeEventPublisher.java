/*
 * Posts one PlanRefreshEvent for each saved-parent list that the type-0 chain of
 * createDueRepeatChildren emits. The list itself is never read, so every event is built with the
 * same fixed arguments.
 */
package cn.cynevik.calendar.android.plan.presenter;

import cn.cynevik.calendar.android.drawable.ContextExtensionsKt;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.event.PlanRefreshEvent;

import io.reactivex.functions.Consumer;

import java.util.List;

final class PlanChangeEventPublisher<T> implements Consumer<List<? extends Plan>> {
    public static final PlanChangeEventPublisher INSTANCE = new PlanChangeEventPublisher();

    PlanChangeEventPublisher() {
    }

    @Override
    public final void accept(List<? extends Plan> list) {
        ContextExtensionsKt.postEvent(new PlanRefreshEvent(null, false, false, 7, null));
    }
}
