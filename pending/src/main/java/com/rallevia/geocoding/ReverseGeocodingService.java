/*
 * Base proxy for native reverse geocoding services, extended by the reverse service classes that
 * follow. It holds the native pointer along with a protected ownership flag, which subclass delete
 * and ownership methods update directly. Its protected constructor creates an owned native object
 * and connects the Java instance as director, so a Java subclass can override calculateAddresses.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;

public class ReverseGeocodingService {
  private transient long swigCPtr;
  /**
   * True when this proxy must free the native object. It is shared with subclasses, which clear it
   * before deleting.
   */
  protected transient boolean swigCMemOwn;

  public ReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ReverseGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The order matters: the flag is cleared before the native delete and the pointer is zeroed
   * after it. Because of that, a second call from finalize neither frees the object again nor
   * touches a dangling pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ReverseGeocodingServiceModuleJNI.delete_ReverseGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns null for 0 and the existing director object if there is one. Otherwise it builds a
   * proxy by reflection from the native class name, and if that fails it logs the failure and
   * returns null.
   */
  public static ReverseGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object obj = ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (ReverseGeocodingService)obj;
    }
    String swigClassName = ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.geocoding." + swigClassName;
    ReverseGeocodingService proxy = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      java.lang.reflect.Constructor<?> constructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      proxy = (ReverseGeocodingService)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return proxy;
  }

  /**
   * A null request is passed as a 0 pointer. The returned vector owns its native memory.
   */
  public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
    return new GeocodingResultVector(ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true);
  }

  protected ReverseGeocodingService() {
    this(ReverseGeocodingServiceModuleJNI.new_ReverseGeocodingService(), true);
    // Runs after this(...) so that swigCPtr is already set when the director connects.
    ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public long swigGetRawPtr() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
