package com.lanreren.deeper.communication;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The host's clock for tests that run the device link in real time: while started, a driver keeps
 * the simulated clock in step with the real one (so loopers of background threads run their
 * delayed messages) and SystemClock.sleep really sleeps. Stopped, it is Robolectric's own.
 * Registered for every test in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostClock extends ShadowPausedSystemClock {

    private static volatile Thread driver;

    @Implementation
    protected static void sleep(long ms) {
        if (driver == null) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void start() {
        Thread t = new Thread(() -> {
            long last = System.nanoTime();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.nanoTime();
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                last = now;
            }
        }, "host-clock");
        t.setDaemon(true);
        driver = t;
        t.start();
    }

    public static void stop() {
        Thread t = driver;
        driver = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
