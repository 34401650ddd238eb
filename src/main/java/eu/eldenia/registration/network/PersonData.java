/*
 * Immutable holder for a person's email, given name and family name, marked @Keep so shrinking
 * leaves it in place; UserData builds on it.
 */
package eu.eldenia.registration.network;

import android.support.annotation.Keep;

@Keep
public class PersonData {
    private final String email;
    private final String name;
    private final String familyName;

    public PersonData(String email, String name, String familyName) {
        this.email = email;
        this.name = name;
        this.familyName = familyName;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFamilyName() {
        return this.familyName;
    }


    public final String getName() {
        return this.name;
    }
}
