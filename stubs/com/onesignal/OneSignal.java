/* Stand-in for the OneSignal push client (com.onesignal:OneSignal, not served): no push service here; it
 * records the consent, subscription, e-mail, set-up and handlers the app gives it, and hands out this
 * install's ids. No notification arrives, so the handlers are kept but never called. */
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public final class OneSignal {
    private static boolean consent;
    private static boolean subscribed;
    private static String email;
    private static final String userId = UUID.randomUUID().toString();
    private static boolean requiresConsent;
    private static Builder setUp;

    private OneSignal() { }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    /** The set-up that startInit begins and init completes. */
    public static final class Builder {
        final Context context;
        NotificationReceivedHandler receivedHandler;
        NotificationOpenedHandler openedHandler;
        OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplay = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                setUp = this;
            }
        }
    }

    public static synchronized void setRequiresUserPrivacyConsent(boolean required) {
        requiresConsent = required;
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void provideUserConsent(boolean granted) {
        consent = granted;
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static synchronized void setEmail(String address) {
        email = address;
    }

    public static synchronized void logoutEmail() {
        email = null;
    }

    /** No push registration exists here, so the registration id is null. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }
}
