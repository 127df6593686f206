// Stand-in for Forge: a plain synchronous event bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** Returns false when the listener does not take this event type. */
    private interface Listener { boolean call(Event event); }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(event -> {
                if (!params[0].isInstance(event)) return false;
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error err) throw err;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            });
        }
    }

    /**
     * Finds the event type by trying each event and catching the failed cast, where Forge reads
     * the type from the listener's generic signature.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        String listenerClass = listener.getClass().getName();
        Map<Class<?>, Boolean> takes = new HashMap<>();
        listeners.add(event -> {
            if (takes.get(event.getClass()) == Boolean.FALSE) return false;
            try {
                accept((Consumer<Event>) listener, event);
                takes.put(event.getClass(), true);
                return true;
            } catch (ClassCastException e) {
                // A cast failing at the lambda boundary means the listener takes another event type.
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && (trace[0].getClassName().equals(listenerClass)
                        || trace[0].getClassName().equals(EventBus.class.getName()) && trace[0].getMethodName().equals("accept"))) {
                    if (takes.get(event.getClass()) == null) {
                        takes.put(event.getClass(), false);
                        return false;
                    }
                }
                throw e;
            }
        });
    }

    private static void accept(Consumer<Event> listener, Event event) {
        listener.accept(event);
    }

    @Override
    public boolean post(Event event) {
        // Every listener whose parameter type matches is called in registration order, even after
        // the event is canceled; Forge orders listeners by priority and skips canceled events for
        // listeners not marked to receive them.
        for (Listener listener : new ArrayList<>(listeners)) listener.call(event);
        return event.isCanceled();
    }
}
