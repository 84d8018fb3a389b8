/*
 * Stand-in for the obfuscated tagged event bus of the library the app ships (AndroidEventBus
 * style: getDefault, register, unregister, post(event, tag), postSticky(event, tag),
 * getSubscriberMap). Not the shipped library.
 */
package org.a.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tagged event bus. Subscribers are objects with methods annotated {@link d_2}; an event posted
 * with a tag reaches the methods whose parameter type accepts it and whose tag equals it.
 * A sticky event that no subscriber took is kept and handed to the first matching subscriber that
 * registers later.
 */
public final class a_2 {

    private static final String TAG = "EventBus";
    private static volatile a_2 instance;

    private final Map<b_2, CopyOnWriteArrayList<Subscription>> subscriberMap = new ConcurrentHashMap<>();
    private final List<Object[]> stickyEvents = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    /** The default bus. */
    public static a_2 a() {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) {
                    instance = new a_2();
                }
            }
        }
        return instance;
    }

    /** The subscriptions by event type and tag. */
    public Map<b_2, CopyOnWriteArrayList<Subscription>> b() {
        return subscriberMap;
    }

    /** Registers the subscriber's annotated methods and hands it the waiting sticky events. */
    public synchronized void b(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> added = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                d_2 annotation = method.getAnnotation(d_2.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                method.setAccessible(true);
                b_2 key = new b_2(box(method.getParameterTypes()[0]), annotation.a());
                CopyOnWriteArrayList<Subscription> list = subscriberMap.get(key);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    subscriberMap.put(key, list);
                }
                Subscription s = new Subscription(subscriber, method, annotation.b(), key);
                if (!list.contains(s)) {
                    list.add(s);
                    added.add(s);
                }
            }
        }
        for (Object[] sticky : stickyEvents) {
            boolean delivered = false;
            for (Subscription s : added) {
                if (s.accepts(sticky[0], (String) sticky[1])) {
                    deliver(s, sticky[0]);
                    delivered = true;
                }
            }
            if (delivered) {
                stickyEvents.remove(sticky);
            }
        }
    }

    /** Removes every subscription of the subscriber. */
    public synchronized void c(Object subscriber) {
        Iterator<Map.Entry<b_2, CopyOnWriteArrayList<Subscription>>> it = subscriberMap.entrySet().iterator();
        while (it.hasNext()) {
            CopyOnWriteArrayList<Subscription> list = it.next().getValue();
            for (Subscription s : list) {
                if (s.subscriber == subscriber) {
                    list.remove(s);
                }
            }
            if (list.isEmpty()) {
                it.remove();
            }
        }
    }

    /** Posts the event to the subscribers of its type and tag. */
    public void a(Object event, String tag) {
        post(event, tag);
    }

    /** Posts the event; when no subscriber takes it, it waits for one to register. */
    public void b(Object event, String tag) {
        if (event == null) {
            return;
        }
        if (!post(event, tag)) {
            stickyEvents.add(new Object[]{event, tag == null ? b_2.DEFAULT_TAG : tag});
        }
    }

    private boolean post(Object event, String tag) {
        if (event == null) {
            return false;
        }
        String t = tag == null ? b_2.DEFAULT_TAG : tag;
        boolean delivered = false;
        for (CopyOnWriteArrayList<Subscription> list : subscriberMap.values()) {
            for (Subscription s : list) {
                if (s.accepts(event, t)) {
                    deliver(s, event);
                    delivered = true;
                }
            }
        }
        return delivered;
    }

    private void deliver(final Subscription s, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                s.invoke(event);
            }
        };
        if (s.mode == g.POST) {
            call.run();
        } else if (s.mode == g.ASYNC) {
            asyncExecutor.execute(call);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    /** One subscriber method. */
    public static final class Subscription {
        final Object subscriber;
        final Method method;
        final g mode;
        final b_2 key;

        Subscription(Object subscriber, Method method, g mode, b_2 key) {
            this.subscriber = subscriber;
            this.method = method;
            this.mode = mode;
            this.key = key;
        }

        boolean accepts(Object event, String tag) {
            return key.tag.equals(tag) && key.type.isInstance(event);
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "cannot call " + method, e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "subscriber " + method + " failed", e.getCause());
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Subscription)) return false;
            Subscription other = (Subscription) o;
            return subscriber == other.subscriber && method.equals(other.method);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(subscriber) * 31 + method.hashCode();
        }
    }
}
