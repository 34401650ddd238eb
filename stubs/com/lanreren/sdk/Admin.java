/*
 * Stand-in for the sonar SDK's Admin (not in the tree): tells whether the app runs under an
 * Espresso instrumentation test.
 */
package com.lanreren.sdk;

public final class Admin {

    public static boolean isRunningOnEspressoTest() {
        try {
            Class.forName("android.support.test.espresso.Espresso");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
