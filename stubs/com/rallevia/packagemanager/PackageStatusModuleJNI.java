/*
 * Stand-in for the native side of PackageStatus (the map SDK's native library is not served
 * here): its pointer is a handle to the action, paused flag and progress it was made with.
 */
package com.rallevia.packagemanager;

import com.rallevia.utils.Handles;

public class PackageStatusModuleJNI {
    public static long new_PackageStatus(int currentAction, boolean paused, float progress) {
        return Handles.put(new Object[]{currentAction, paused, progress});
    }

    public static void delete_PackageStatus(long cPtr) {
        Handles.remove(cPtr);
    }

    public static int PackageStatus_getCurrentAction(long cPtr, PackageStatus self) {
        return (Integer) ((Object[]) Handles.get(cPtr))[0];
    }

    public static boolean PackageStatus_isPaused(long cPtr, PackageStatus self) {
        return (Boolean) ((Object[]) Handles.get(cPtr))[1];
    }

    public static float PackageStatus_getProgress(long cPtr, PackageStatus self) {
        return (Float) ((Object[]) Handles.get(cPtr))[2];
    }

    public static long PackageStatus_swigGetRawPtr(long cPtr, PackageStatus self) {
        return cPtr;
    }
}
