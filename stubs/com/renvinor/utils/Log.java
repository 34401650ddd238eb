/*
 * Stand-in for the old map SDK's Log wrapper (not in the tree): hands the SDK's error messages to
 * the native log call of its LogModuleJNI.
 */
package com.renvinor.utils;

public class Log {
    public static void error(String text) {
        LogModuleJNI.Log_error(text);
    }
}
