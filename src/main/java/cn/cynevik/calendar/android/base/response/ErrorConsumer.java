/*
 * Shared RxJava error handler: shows the throwable's message as a toast through the application
 * instance and prints its stack trace.
 */
package cn.cynevik.calendar.android.base.response;


import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.util.ToastUtils;

import io.reactivex.functions.Consumer;

final class ErrorConsumer<T> implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    @Override
    public final void accept(Throwable throwable) {
        ToastUtils.showToastText(WMApplication.getInstance(), throwable.getMessage());
        throwable.printStackTrace();
    }
}
