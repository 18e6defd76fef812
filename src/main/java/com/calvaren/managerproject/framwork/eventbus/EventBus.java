package com.calvaren.managerproject.framwork.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Tag-based bus. A post reaches the registered objects' public @Event(tag) methods whose parameter
 * count matches it: post(tag) calls the no-argument ones, post(tag, arg) the one-argument ones.
 * Delivery is on the main thread: directly when posted there, otherwise through the main looper.
 * The store is only touched on the main thread (registration happens in onCreate / onDestroy).
 */
public class EventBus {

    private static final EventManager manager = new EventManager();

    /**
     * Subscribes every public @Event method of obj; registering the same object twice adds nothing.
     */
    public static void register(Object obj) {
        for (Method method : obj.getClass().getMethods()) {
            Event event = method.getAnnotation(Event.class);
            if (event == null) {
                continue;
            }
            EventList list = manager.get(event.tag());
            boolean known = false;
            for (EventInfor info : list) {
                known |= info.target == obj && info.method.equals(method);
            }
            if (!known) {
                list.add(new EventInfor(obj, method));
                manager.put(event.tag(), list);
            }
        }
    }

    public static void unregister(Object obj) {
        for (EventList list : manager.values()) {
            for (EventInfor info : list) {
                if (info.target == obj) {
                    list.remove(info);
                }
            }
        }
    }

    public static void post(String tag) {
        dispatch(tag, new Object[0]);
    }

    public static void post(String tag, Object arg) {
        dispatch(tag, new Object[]{arg});
    }

    private static void dispatch(final String tag, final Object[] args) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (EventInfor info : manager.get(tag)) {
                    if (info.method.getParameterTypes().length != args.length) {
                        continue;
                    }
                    try {
                        info.method.invoke(info.target, args);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
