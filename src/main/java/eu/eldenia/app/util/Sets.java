package eu.eldenia.app.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for sets kept in preferences (a set read from SharedPreferences must not be changed in place).
 */
public final class Sets {

    private Sets() {
    }

    /** A new set holding the elements of {@code set} (none when null) and {@code element}. */
    public static Set<String> plus(Set<String> set, String element) {
        Set<String> result = set == null ? new HashSet<>() : new HashSet<>(set);
        result.add(element);
        return result;
    }
}
