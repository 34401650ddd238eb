/*
 * Registers and unregisters subscribers on the default EventBus; both methods ignore null and
 * check the current registration state first.
 */
package eu.eldenia.data.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Utility class to register and unregister subscribers in {@code EventBus}.
 */
public final class EventBusUtils {

    public static final EventBusUtils INSTANCE = new EventBusUtils();

    private EventBusUtils() {

    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        // EventBus throws when one subscriber is registered twice, so this check makes repeated
        // calls harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
