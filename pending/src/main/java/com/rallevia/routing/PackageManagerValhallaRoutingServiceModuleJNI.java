/*
 * Declares the native entry points behind PackageManagerValhallaRoutingService. It also holds the
 * Java method that native code calls when calculateRoute is routed to a registered Java object.
 * Each wrapped argument travels both as a raw pointer and as a Java wrapper, keeping the wrapper
 * reachable during the call.
 */
package com.rallevia.routing;

import com.rallevia.packagemanager.PackageManager;

public class PackageManagerValhallaRoutingServiceModuleJNI {
  public final static native long PackageManagerValhallaRoutingService_SWIGSmartPtrUpcast(long jarg1);
  public final static native long PackageManagerValhallaRoutingService_calculateRoute(long jarg1, PackageManagerValhallaRoutingService jarg1_, long jarg2, RoutingRequest jarg2_) throws java.io.IOException;
  public final static native long PackageManagerValhallaRoutingService_matchRoute(long jarg1, PackageManagerValhallaRoutingService jarg1_, long jarg2, RouteMatchingRequest jarg2_) throws java.io.IOException;
  public final static native void PackageManagerValhallaRoutingService_setProfile(long jarg1, PackageManagerValhallaRoutingService jarg1_, String jarg2);
  public final static native String PackageManagerValhallaRoutingService_getProfile(long jarg1, PackageManagerValhallaRoutingService jarg1_);
  public final static native void delete_PackageManagerValhallaRoutingService(long jarg1);
  public final static native long PackageManagerValhallaRoutingService_swigGetRawPtr(long jarg1, PackageManagerValhallaRoutingService jarg1_);
  public final static native String PackageManagerValhallaRoutingService_swigGetClassName(long jarg1, PackageManagerValhallaRoutingService jarg1_);
  public final static native Object PackageManagerValhallaRoutingService_swigGetDirectorObject(long jarg1, PackageManagerValhallaRoutingService jarg1_);
  public final static native void PackageManagerValhallaRoutingService_change_ownership(PackageManagerValhallaRoutingService obj, long cptr, boolean take_or_release);
  public final static native void PackageManagerValhallaRoutingService_director_connect(PackageManagerValhallaRoutingService obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long new_PackageManagerValhallaRoutingService(long jarg1, PackageManager jarg1_);
  public final static native long PackageManagerValhallaRoutingService_calculateRouteSwigExplicitPackageManagerValhallaRoutingService(long jarg1, PackageManagerValhallaRoutingService jarg1_, long jarg2, RoutingRequest jarg2_) throws java.io.IOException;

  /**
   * Wraps the incoming request pointer in an owning RoutingRequest and calls calculateRoute on the
   * Java object, so any override runs. It hands back the result's pointer, which getCPtr turns
   * into 0 when the result is null. An IOException from the override propagates to the caller.
   */
  public static long SwigDirector_PackageManagerValhallaRoutingService_calculateRoute(PackageManagerValhallaRoutingService self, long request) throws java.io.IOException {
    return RoutingResult.getCPtr(self.calculateRoute(new RoutingRequest(request, true)));
  }

  static {
    // Runs once when the class loads, before any native method declared here is used.
    swig_module_init();
  }
  private final static native void swig_module_init();
}
