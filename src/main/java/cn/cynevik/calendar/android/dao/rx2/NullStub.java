package cn.cynevik.calendar.android.dao.rx2;

/**
 * What RxDao emits for an operation that has no result (a delete): RxJava 2 streams cannot carry
 * null.
 */
public final class NullStub {

    public static final NullStub INSTANCE = new NullStub();

    private NullStub() {
    }
}
