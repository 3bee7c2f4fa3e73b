/*
 * Wraps a greenDAO AbstractDao so that each write, delete or load becomes a cold Observable.
 * Nothing touches the database until subscription, and every new subscription runs the operation
 * again. Writes emit the argument they were given. Deletes emit NullStub.INSTANCE, because an
 * RxJava 2 stream cannot carry null. A load emits the row when it exists and otherwise completes
 * without items.
 */
package cn.cynevik.calendar.android.dao.rx2;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;

/**
 * greenDAO's RxDao for RxJava 2: each call returns a cold Observable that runs the DAO operation
 * when subscribed, on the subscriber's scheduler.
 */
public class RxDao<T, K> {

    /**
     * All operations go through this DAO, which is fixed at construction.
     */
    private final AbstractDao<T, K> dao;

    public RxDao(AbstractDao<T, K> dao) {
        this.dao = dao;
    }

    public Observable<T> insert(final T entity) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                // If the DAO throws here, fromCallable turns the exception into onError, so the
                // entity is emitted only after the insert succeeds.
                dao.insert(entity);
                return entity;
            }
        });
    }

    public Observable<T> update(final T entity) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                dao.update(entity);
                return entity;
            }
        });
    }

    public Observable<Iterable<T>> updateInTx(final Iterable<T> entities) {
        return Observable.fromCallable(new Callable<Iterable<T>>() {
            @Override
            public Iterable<T> call() {
                dao.updateInTx(entities);
                return entities;
            }
        });
    }

    public Observable<NullStub> delete(final T entity) {
        return Observable.fromCallable(new Callable<NullStub>() {
            @Override
            public NullStub call() {
                dao.delete(entity);
                // RxJava 2's fromCallable treats a null return as an error, so the fixed NullStub
                // stands in as the "done" item.
                return NullStub.INSTANCE;
            }
        });
    }

    public Observable<NullStub> deleteInTx(final Iterable<T> entities) {
        return Observable.fromCallable(new Callable<NullStub>() {
            @Override
            public NullStub call() {
                dao.deleteInTx(entities);
                return NullStub.INSTANCE;
            }
        });
    }

    /** Emits the entity, or nothing when no row has the key. */
    public Observable<T> load(final K key) {
        // This uses defer rather than fromCallable so that a missing row, where load returns null,
        // gives an empty completion instead of an error.
        return Observable.defer(new Callable<Observable<T>>() {
            @Override
            public Observable<T> call() {
                T entity = dao.load(key);
                return entity == null ? Observable.<T>empty() : Observable.just(entity);
            }
        });
    }
}
