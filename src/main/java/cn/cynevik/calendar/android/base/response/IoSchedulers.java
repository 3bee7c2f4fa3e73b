/*
 * A single shared transformer runs subscription work on RxJava's io pool and delivers results on
 * the Android main thread; apply just forwards to applySchedulers.
 */
package cn.cynevik.calendar.android.base.response;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class IoSchedulers<Upstream, Downstream> implements ObservableTransformer {
    public static final IoSchedulers INSTANCE = new IoSchedulers();

    @Override
    public ObservableSource apply(Observable upstream) {
        return applySchedulers(upstream);
    }

    public final Observable applySchedulers(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
