// Stands in for the unserved com.fastlib library: delivers events to the @Event methods of live activities and fragments.
package com.fastlib.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventObserver {
    private static final EventObserver sInstance = new EventObserver();
    private final List<Object[]> mSubscribers = new ArrayList<>();   //{subscriber, method}

    public static EventObserver getInstance() {
        return sInstance;
    }

    synchronized void register(Object subscriber, Method method) {
        method.setAccessible(true);
        mSubscribers.add(new Object[]{subscriber, method});
    }

    synchronized void unregister(Object subscriber) {
        for (int i = mSubscribers.size() - 1; i >= 0; i--)
            if (mSubscribers.get(i)[0] == subscriber)
                mSubscribers.remove(i);
    }

    /**
     * Runs every registered @Event method whose parameter type takes the event, on the main thread
     */
    public void sendEvent(final Context context, final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendEvent(context, event);
                }
            });
            return;
        }
        Object[][] subscribers;
        synchronized (this) {
            subscribers = mSubscribers.toArray(new Object[0][]);
        }
        for (Object[] s : subscribers) {
            Method method = (Method) s[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(s[0], event);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
