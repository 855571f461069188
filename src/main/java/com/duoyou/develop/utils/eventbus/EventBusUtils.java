/*
 * Wraps the default EventBus so that registering and unregistering can be called at any time.
 * register first checks isRegistered and scans for @Subscribe methods, unRegister acts only on
 * registered objects, and post delivers to whoever is registered at that moment.
 */
package com.duoyou.develop.utils.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

public class EventBusUtils {

    /**
     * Registers the subscriber once; an object already registered, or without any @Subscribe
     * method (EventBus would throw for it), is left alone.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber) && hasSubscribeMethod(subscriber.getClass())) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    private static boolean hasSubscribeMethod(Class<?> clazz) {
        // Walks up the class chain and stops at classes whose names start with "android", so
        // framework bases are skipped. For example, BaseFragment's onLoginEvent is found for any
        // of its subclasses.
        for (Class<?> c = clazz; c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }
}
