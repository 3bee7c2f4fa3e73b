/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer, calling it with each value and
 * dropping its result.
 */
package cn.cynevik.calendar.android.base.response;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

final class OnNextConsumer<T> implements Consumer<T> {
    final Function1 onNext;

    @Override
    public final void accept(T value) {
        onNext.invoke(value);
    }

    OnNextConsumer(Function1 onNext) {
        this.onNext = onNext;
    }
}
