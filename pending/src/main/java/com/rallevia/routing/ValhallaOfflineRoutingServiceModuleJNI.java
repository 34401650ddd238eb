/*
 * Declares the native entry points behind ValhallaOfflineRoutingService, including a constructor
 * that can throw IOException. It also holds the Java callback native code uses to run
 * calculateRoute on a registered Java object.
 */
package com.rallevia.routing;

public class ValhallaOfflineRoutingServiceModuleJNI {
  public final static native long ValhallaOfflineRoutingService_SWIGSmartPtrUpcast(long jarg1);
  public final static native long ValhallaOfflineRoutingService_calculateRoute(long jarg1, ValhallaOfflineRoutingService jarg1_, long jarg2, RoutingRequest jarg2_) throws java.io.IOException;
  public final static native long ValhallaOfflineRoutingService_matchRoute(long jarg1, ValhallaOfflineRoutingService jarg1_, long jarg2, RouteMatchingRequest jarg2_) throws java.io.IOException;
  public final static native void ValhallaOfflineRoutingService_setProfile(long jarg1, ValhallaOfflineRoutingService jarg1_, String jarg2);
  public final static native String ValhallaOfflineRoutingService_getProfile(long jarg1, ValhallaOfflineRoutingService jarg1_);
  public final static native void delete_ValhallaOfflineRoutingService(long jarg1);
  public final static native long ValhallaOfflineRoutingService_swigGetRawPtr(long jarg1, ValhallaOfflineRoutingService jarg1_);
  public final static native String ValhallaOfflineRoutingService_swigGetClassName(long jarg1, ValhallaOfflineRoutingService jarg1_);
  public final static native Object ValhallaOfflineRoutingService_swigGetDirectorObject(long jarg1, ValhallaOfflineRoutingService jarg1_);
  public final static native void ValhallaOfflineRoutingService_change_ownership(ValhallaOfflineRoutingService obj, long cptr, boolean take_or_release);
  public final static native void ValhallaOfflineRoutingService_director_connect(ValhallaOfflineRoutingService obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Returns the address of the new native service, which ValhallaOfflineRoutingService wraps as
   * owned.
   */
  public final static native long new_ValhallaOfflineRoutingService(String jarg1) throws java.io.IOException;
  public final static native long ValhallaOfflineRoutingService_calculateRouteSwigExplicitValhallaOfflineRoutingService(long jarg1, ValhallaOfflineRoutingService jarg1_, long jarg2, RoutingRequest jarg2_) throws java.io.IOException;

  /**
   * Gives the native request pointer to an owning RoutingRequest and dispatches calculateRoute
   * virtually, so a subclass override runs. It returns the result's native pointer, or 0 for a
   * null result.
   */
  public static long SwigDirector_ValhallaOfflineRoutingService_calculateRoute(ValhallaOfflineRoutingService self, long request) throws java.io.IOException {
    return RoutingResult.getCPtr(self.calculateRoute(new RoutingRequest(request, true)));
  }

  static {
    // Triggered by class loading, so it runs before any native method here is first called.
    swig_module_init();
  }
  private final static native void swig_module_init();
}
