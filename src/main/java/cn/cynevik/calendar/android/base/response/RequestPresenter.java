/*
 * Adds a helper that runs an Observable on the io pool, passes each value to a Kotlin callback on
 * the main thread and sends errors to the shared toast handler.
 */
package cn.cynevik.calendar.android.base.response;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;

public class RequestPresenter extends BasePresenter {
    public RequestPresenter(View2 view) {
        super(view);
    }

    protected final <OT> ObservableTransformer<OT, OT> ioSchedulers() {
        return IoSchedulers.INSTANCE;
    }

    /**
     * The returned Disposable is not stored; pass it to addDisposable so that dispose() cancels
     * it.
     */
    protected final <T> Disposable execute(Observable<T> observable, Function1<? super T, Unit> onNext) {
        return observable.compose(ioSchedulers())
                .subscribe(new OnNextConsumer<>(onNext), ErrorConsumer.INSTANCE);
    }
}
