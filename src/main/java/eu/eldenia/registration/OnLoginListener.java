/*
 * Declares a single callback, onLogin, taking no arguments and returning nothing.
 */
package eu.eldenia.registration;

public interface OnLoginListener {
    void onLogin();
}
