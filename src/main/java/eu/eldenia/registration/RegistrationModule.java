/*
 * Declares one accessor that supplies a UserBackend to its callers.
 */
package eu.eldenia.registration;

import eu.eldenia.registration.network.UserBackend;

public interface RegistrationModule {
    UserBackend getUserBackend();
}
