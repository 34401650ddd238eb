/*
 * Part of the map SDK stand-in (no SDK counterpart): the "native pointers" the present SDK
 * wrappers pass to their *ModuleJNI classes are keys of this table of plain Java objects.
 */
package com.rallevia.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Handles {
    private static final AtomicLong next = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    public static long put(Object object) {
        long handle = next.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        return handle == 0 ? null : (T) objects.get(handle);
    }

    public static void remove(long handle) {
        objects.remove(handle);
    }
}
