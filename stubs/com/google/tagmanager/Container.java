/* Stand-in for Google Tag Manager v3's Container (com.google.tagmanager, not served): the values of one container. */
package com.google.tagmanager;

import java.util.Map;

public class Container {
    private final Map<String, String> values;

    Container(Map<String, String> values) {
        this.values = values;
    }

    /** The value of the key, "" when the container has none (as the real client answers). */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
