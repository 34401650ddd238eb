/*
 * Wraps a native routing service built over a package manager, forwarding route calculation, route
 * matching and profile access to native code. It keeps its own copy of the native pointer next to
 * the one held by RoutingService and shares that class's ownership flag, so deleting releases this
 * level first and then the base. The constructor registers the Java object with the native side,
 * which lets a Java subclass override calculateRoute and have native code call back into it.
 */
package com.rallevia.routing;

import com.rallevia.packagemanager.PackageManager;
import com.rallevia.utils.Log;

import java.io.IOException;

public class PackageManagerValhallaRoutingService extends RoutingService {
  private long swigCPtr;

  public PackageManagerValhallaRoutingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PackageManagerValhallaRoutingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the Java object already registered for the native one, if there is one. Otherwise it
   * builds a wrapper of the class that native code names, looked up in this package through its
   * (long, boolean) constructor. Any failure, including a ClassCastException when that class is
   * not a subtype of this one, is logged and yields null.
   */
  public static PackageManagerValhallaRoutingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      PackageManagerValhallaRoutingService director = (PackageManagerValhallaRoutingService)PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return director;
      } else {
        String swigClassName = PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_swigGetClassName(cPtr, null);
        try {
          java.lang.Class<?> c = Class.forName("com.rallevia.routing." + swigClassName);
          java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor(new Class[] { long.class, boolean.class });
          PackageManagerValhallaRoutingService obj = (PackageManagerValhallaRoutingService)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
          return obj;
        } catch (Exception ex) {
          Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
          return null;
        }
      }
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the native delete so a second call cannot free the object again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageManagerValhallaRoutingServiceModuleJNI.delete_PackageManagerValhallaRoutingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Ownership is cleared first, so only the Java pointers are zeroed and the native object stays
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After release, delete no longer frees the native object, and the native side is told of the
   * change too.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * The this(...) call must run first so swigCPtr is set before director_connect links this object
   * to the new native one. The wrapper starts out owning it.
   */
  @SuppressWarnings("static-access")
  public PackageManagerValhallaRoutingService(PackageManager packageManager) {
    this(PackageManagerValhallaRoutingServiceModuleJNI.new_PackageManagerValhallaRoutingService(PackageManager.getCPtr(packageManager), packageManager), true);
    PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
  }

  public RoutingResult calculateRoute(RoutingRequest request) throws IOException {
    // An exact instance uses the normal native dispatch. A subclass uses the explicit variant, so
    // its super.calculateRoute reaches the native implementation instead of being sent back to its
    // own override. A zero result becomes null, and a non-null result owns its native object.
    long cPtr = (getClass() == PackageManagerValhallaRoutingService.class ? PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_calculateRoute(swigCPtr, this, RoutingRequest.getCPtr(request), request) : PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_calculateRouteSwigExplicitPackageManagerValhallaRoutingService(swigCPtr, this, RoutingRequest.getCPtr(request), request));
    return (cPtr == 0) ? null : new RoutingResult(cPtr, true);
  }

  public RouteMatchingResult matchRoute(RouteMatchingRequest request) throws IOException {
    long cPtr = PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_matchRoute(swigCPtr, this, RouteMatchingRequest.getCPtr(request), request);
    return (cPtr == 0) ? null : new RouteMatchingResult(cPtr, true);
  }

  public void setProfile(String profileDefn) {
    PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_setProfile(swigCPtr, this, profileDefn);
  }

  public String getProfile() {
    return PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_getProfile(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PackageManagerValhallaRoutingServiceModuleJNI.PackageManagerValhallaRoutingService_swigGetDirectorObject(swigCPtr, this);
  }
}
