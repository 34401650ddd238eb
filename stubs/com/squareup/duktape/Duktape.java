/* Stand-in for duktape-android's Duktape (com.squareup.duktape:duktape-android; its natives exist for Android
   devices only): the same calls, the JavaScript run by Mozilla Rhino (interpreted). */
package com.squareup.duktape;

import java.io.Closeable;
import java.lang.reflect.Proxy;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public final class Duktape implements Closeable {
    private ScriptableObject scope;

    private Duktape() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /** Gives the script a global {@code name} whose methods are those of the interface {@code type}. */
    public synchronized <T> void set(String name, Class<T> type, T object) {
        if (!type.isInterface()) {
            throw new UnsupportedOperationException("Only interfaces can be bound. Received: " + type);
        }
        Object only = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.invoke(object, args));
        enter();
        try {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(only, scope));
        } finally {
            Context.exit();
        }
    }

    /** Runs the script and returns its value (String, Double, Boolean or null). */
    public synchronized Object evaluate(String script) {
        if (scope == null) {
            throw new IllegalStateException("closed");
        }
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            if (result == null || result instanceof Undefined) {
                return null;
            }
            if (result instanceof Boolean || result instanceof String) {
                return result;
            }
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
            return Context.toString(result);
        } finally {
            Context.exit();
        }
    }

    @Override
    public synchronized void close() {
        scope = null;
    }
}
