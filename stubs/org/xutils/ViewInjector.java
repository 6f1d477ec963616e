// Stand-in for xUtils3 (org.xutils.ViewInjector, returned by x.view()), written from the project's calls:
// inject(Activity), inject(fragment, LayoutInflater, ViewGroup), inject(holder, View), reading @ContentView, @ViewInject, @Event.
package org.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class ViewInjector {

    private static final String TAG = "ViewInjector";

    /** Sets the activity's @ContentView layout, then injects its @ViewInject fields and @Event methods. */
    public void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectObject(activity, activity.getClass(), activity);
    }

    /** Injects the fields and events of a holder from the views under root. */
    public void inject(Object handler, View root) {
        injectObject(handler, handler.getClass(), root);
    }

    /** Inflates the fragment's @ContentView layout, injects the fragment from it and returns it. */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        View view = null;
        ContentView contentView = findContentView(fragment.getClass());
        if (contentView != null) {
            view = inflater.inflate(contentView.value(), container, false);
        }
        injectObject(fragment, fragment.getClass(), view);
        return view;
    }

    // the classes of the app; the walk up the hierarchy stops at the framework and library classes
    private static boolean isFrameworkClass(Class<?> type) {
        if (type == null) {
            return true;
        }
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private static ContentView findContentView(Class<?> type) {
        for (; !isFrameworkClass(type); type = type.getSuperclass()) {
            ContentView contentView = type.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    // source is an Activity or the root View (null when there is no view)
    private static View findViewById(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        return source == null ? null : ((View) source).findViewById(id);
    }

    private static void injectObject(Object handler, Class<?> type, Object source) {
        if (isFrameworkClass(type)) {
            return;
        }
        injectObject(handler, type.getSuperclass(), source);

        for (Field field : type.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View view = findViewById(source, viewInject.value());
            // In this stub a missing view is only logged, and the field keeps its value. xUtils3
            // throws a RuntimeException for an invalid @ViewInject instead.
            if (view == null) {
                Log.e(TAG, "no view for @ViewInject " + type.getSimpleName() + "." + field.getName());
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (Exception e) {
                Log.e(TAG, "cannot inject " + type.getSimpleName() + "." + field.getName(), e);
            }
        }

        for (Method method : type.getDeclaredMethods()) {
            Event event = method.getAnnotation(Event.class);
            if (event == null) {
                continue;
            }
            method.setAccessible(true);
            Class<?> listenerType = event.type();
            for (int id : event.value()) {
                View view = findViewById(source, id);
                if (view == null) {
                    Log.e(TAG, "no view for @Event " + type.getSimpleName() + "." + method.getName());
                    continue;
                }
                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(),
                        new Class<?>[]{listenerType}, new EventHandler(handler, method));
                try {
                    view.getClass().getMethod("set" + listenerType.getSimpleName(), listenerType).invoke(view, listener);
                } catch (Exception e) {
                    Log.e(TAG, "cannot set " + listenerType.getSimpleName() + " for " + type.getSimpleName()
                            + "." + method.getName(), e);
                }
            }
        }
    }

    /** Calls the @Event method for the listener's callback, with as many of the callback's arguments as it declares. */
    private static class EventHandler implements InvocationHandler {
        private final Object handler;
        private final Method method;

        EventHandler(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public Object invoke(Object proxy, Method callback, Object[] args) throws Throwable {
            if (callback.getDeclaringClass() == Object.class) {
                return callback.invoke(this, args);
            }
            Object[] callArgs = Arrays.copyOf(args == null ? new Object[0] : args, method.getParameterTypes().length);
            Object result;
            try {
                // Every callback reaches the method here. xUtils3 drops an onClick that comes too
                // soon after the previous one.
                result = method.invoke(handler, callArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result == null && callback.getReturnType() == boolean.class) {
                return false;
            }
            return result;
        }
    }
}
