package cn.cynevik.calendar.android.core;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per class. The Application registers itself at start; a class asked for
 * that was not registered is made once, through its (Context) constructor with the registered
 * context, or else its no-argument constructor, and kept.
 */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;

    private ServiceLocator() {
    }

    public static synchronized void register(Object service) {
        if (service instanceof Context) {
            context = ((Context) service).getApplicationContext() != null
                    ? ((Context) service).getApplicationContext() : (Context) service;
        }
        services.put(service.getClass(), service);
    }

    public static synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            service = create(type);
            services.put(type, service);
        }
        return type.cast(service);
    }

    private static Object create(Class<?> type) {
        try {
            if (context != null) {
                try {
                    Constructor<?> withContext = type.getDeclaredConstructor(Context.class);
                    withContext.setAccessible(true);
                    return withContext.newInstance(context);
                } catch (NoSuchMethodException ignored) {
                    // no (Context) constructor: use the no-argument one
                }
            }
            Constructor<?> plain = type.getDeclaredConstructor();
            plain.setAccessible(true);
            return plain.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
