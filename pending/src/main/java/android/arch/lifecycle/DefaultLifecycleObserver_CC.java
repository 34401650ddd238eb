/*
 * Static no-op bodies for each lifecycle callback of DefaultLifecycleObserver, taking the observer
 * as an explicit first argument so callers can delegate to them; every method ignores both
 * arguments and returns immediately.
 */
package android.arch.lifecycle;

public final class DefaultLifecycleObserver_CC {
    public static void defaultOnCreate(DefaultLifecycleObserver _this, LifecycleOwner owner) {
    }

    public static void defaultOnStart(DefaultLifecycleObserver _this, LifecycleOwner owner) {
    }

    public static void defaultOnResume(DefaultLifecycleObserver _this, LifecycleOwner owner) {
    }

    public static void defaultOnPause(DefaultLifecycleObserver _this, LifecycleOwner owner) {
    }

    public static void defaultOnStop(DefaultLifecycleObserver _this, LifecycleOwner owner) {
    }

    public static void defaultOnDestroy(DefaultLifecycleObserver _this, LifecycleOwner owner) {
    }
}
