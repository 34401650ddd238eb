/*
 * Declares the native entry points used by PackageManagerListener and the static upcalls that
 * native code invokes when a director-backed listener receives an event. Each SwigDirector method
 * converts raw native arguments into Java types, then calls the matching overridable method on the
 * given listener, so subclass overrides run. The static initializer calls swig_module_init when
 * the class is initialized, before any of these methods can be used.
 */
package com.renvinor.packagemanager;

public class PackageManagerListenerModuleJNI {
  public final native static long new_PackageManagerListener();
  public final native static void delete_PackageManagerListener(long jarg1);
  public final native static void PackageManagerListener_change_ownership(PackageManagerListener obj, long cptr, boolean take_or_release);
  public final native static void PackageManagerListener_director_connect(PackageManagerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final native static void PackageManagerListener_onPackageListUpdated(long jarg1, PackageManagerListener jarg1_);
  public final native static void PackageManagerListener_onPackageListFailed(long jarg1, PackageManagerListener jarg1_);
  public final native static void PackageManagerListener_onPackageStatusChanged(long jarg1, PackageManagerListener jarg1_, String jarg2, int jarg3, long jarg4, PackageStatus jarg4_);
  public final native static void PackageManagerListener_onPackageCancelled(long jarg1, PackageManagerListener jarg1_, String jarg2, int jarg3);
  public final native static void PackageManagerListener_onPackageUpdated(long jarg1, PackageManagerListener jarg1_, String jarg2, int jarg3);
  public final native static void PackageManagerListener_onPackageFailed(long jarg1, PackageManagerListener jarg1_, String jarg2, int jarg3, int jarg4);
  public final native static String PackageManagerListener_swigGetClassName(long jarg1, PackageManagerListener jarg1_);
  public final native static Object PackageManagerListener_swigGetDirectorObject(long jarg1, PackageManagerListener jarg1_);
  public static void SwigDirector_PackageManagerListener_onPackageListUpdated(PackageManagerListener self) {
    self.onPackageListUpdated();
  }

  public static void SwigDirector_PackageManagerListener_onPackageListFailed(PackageManagerListener self) {
    self.onPackageListFailed();
  }

  /**
   * The native status pointer is wrapped with ownership true, so the new PackageStatus frees that
   * native object when deleted or finalized.
   */
  public static void SwigDirector_PackageManagerListener_onPackageStatusChanged(PackageManagerListener self, String id, int version, long status) {
    self.onPackageStatusChanged(id, version, new PackageStatus(status, true));
  }

  public static void SwigDirector_PackageManagerListener_onPackageCancelled(PackageManagerListener self, String id, int version) {
    self.onPackageCancelled(id, version);
  }

  public static void SwigDirector_PackageManagerListener_onPackageUpdated(PackageManagerListener self, String id, int version) {
    self.onPackageUpdated(id, version);
  }

  public static void SwigDirector_PackageManagerListener_onPackageFailed(PackageManagerListener self, String id, int version, int errorType) {
    // The integer from native code goes through PackageErrorType.swigToEnum before the listener
    // sees it.
    self.onPackageFailed(id, version, PackageErrorType.swigToEnum(errorType));
  }

  static {
    // Runs during class initialization, so swig_module_init has completed before any method of
    // this class is called.
    swig_module_init();
  }
  private static final native void swig_module_init();
}
