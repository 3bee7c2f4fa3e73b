/*
 * Discards every error passed to it; the type-0 chain of createDueRepeatChildren ends through it,
 * for example after an empty query.
 */
package cn.cynevik.calendar.android.plan.presenter;

import io.reactivex.functions.Consumer;

final class ErrorIgnorer<T> implements Consumer<Throwable> {
    public static final ErrorIgnorer INSTANCE = new ErrorIgnorer();

    ErrorIgnorer() {
    }

    @Override
    public final void accept(Throwable th) {
    }
}
