/*
 * Wraps a native offline routing service created from a configuration path, forwarding route
 * calculation, route matching and profile access to native code. It keeps a copy of the native
 * pointer alongside RoutingService's and shares that class's ownership flag. The constructor
 * registers the Java object with the native side, so native code calls back into a subclass
 * override of calculateRoute.
 */
package com.rallevia.routing;

import com.rallevia.utils.Log;

import java.io.IOException;

public class ValhallaOfflineRoutingService extends RoutingService {
  private long swigCPtr;

  public ValhallaOfflineRoutingService(long cPtr, boolean cMemoryOwn) {
    super(ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ValhallaOfflineRoutingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Prefers the Java object already registered for the native one. Failing that, it looks up the
   * native class name within this package and calls its (long, boolean) constructor, logging and
   * returning null on any exception.
   */
  public static ValhallaOfflineRoutingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      ValhallaOfflineRoutingService director = (ValhallaOfflineRoutingService)ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return director;
      } else {
        String swigClassName = ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_swigGetClassName(cPtr, null);
        try {
          java.lang.Class<?> c = Class.forName("com.rallevia.routing." + swigClassName);
          java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor(new Class[] { long.class, boolean.class });
          ValhallaOfflineRoutingService obj = (ValhallaOfflineRoutingService)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * Frees the native object only while owned and zeroes this level's pointer, then lets
   * RoutingService release its own handle. Repeated calls reach the native delete at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ValhallaOfflineRoutingServiceModuleJNI.delete_ValhallaOfflineRoutingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Ownership is dropped before delete, so the native object survives and only the Java side lets
   * go of it.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * The native constructor may throw IOException for the given path, and the exception then
   * propagates out of this constructor. Otherwise director_connect runs after this(...) has stored
   * swigCPtr.
   */
  @SuppressWarnings("static-access")
  public ValhallaOfflineRoutingService(String configPath) throws java.io.IOException {
    this(ValhallaOfflineRoutingServiceModuleJNI.new_ValhallaOfflineRoutingService(configPath), true);
    ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
  }

  public RoutingResult calculateRoute(RoutingRequest request) throws IOException {
    // Choosing the explicit variant for subclasses makes super.calculateRoute run the native
    // implementation rather than loop back into the override. A zero pointer maps to null.
    long cPtr = (getClass() == ValhallaOfflineRoutingService.class ? ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_calculateRoute(swigCPtr, this, RoutingRequest.getCPtr(request), request) : ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_calculateRouteSwigExplicitValhallaOfflineRoutingService(swigCPtr, this, RoutingRequest.getCPtr(request), request));
    return (cPtr == 0) ? null : new RoutingResult(cPtr, true);
  }

  /**
   * Always dispatched directly, with no subclass variant. The returned wrapper owns its native
   * result.
   */
  public RouteMatchingResult matchRoute(RouteMatchingRequest request) throws IOException {
    long cPtr = ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_matchRoute(swigCPtr, this, RouteMatchingRequest.getCPtr(request), request);
    return (cPtr == 0) ? null : new RouteMatchingResult(cPtr, true);
  }

  public void setProfile(String profile) {
    ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_setProfile(swigCPtr, this, profile);
  }

  public String getProfile() {
    return ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_getProfile(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ValhallaOfflineRoutingServiceModuleJNI.ValhallaOfflineRoutingService_swigGetDirectorObject(swigCPtr, this);
  }
}
