/* Stand-in for the OneSignal push client (com.onesignal:OneSignal, not served): no push service here; it
 * records the consent, subscription, e-mail and ids the app gives it, and hands out this install's ids. */
package com.onesignal;

import java.util.UUID;

public final class OneSignal {
    private static boolean consent;
    private static boolean subscribed;
    private static String email;
    private static final String userId = UUID.randomUUID().toString();

    private OneSignal() { }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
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
