// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (not served here): a small working bus.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers posted events to the {@link Subscriber} methods (private ones too) of registered
 * objects whose tag matches and whose parameter takes the event, on the main thread.
 */
public class EventBus {

    private static final EventBus sDefault = new EventBus();

    /** Each entry is {subscriber, method, tag}. */
    private final List<Object[]> mSubscriptions = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s != null && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    mSubscriptions.add(new Object[]{subscriber, m, s.tag()});
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Object[] s : mSubscriptions) {
            if (s[0] == subscriber) {
                mSubscriptions.remove(s);
            }
        }
    }

    public void post(final Object event, String tag) {
        for (final Object[] s : mSubscriptions) {
            final Method m = (Method) s[1];
            Class<?> type = MethodType.methodType(m.getParameterTypes()[0]).wrap().returnType();
            if (s[2].equals(tag) && type.isInstance(event)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Not delivered to a subscriber that unregistered meanwhile.
                        if (!mSubscriptions.contains(s)) {
                            return;
                        }
                        try {
                            m.invoke(s[0], event);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
