/*
 * Wraps a native geocoding service through JNI, keeping its native pointer and an ownership flag
 * that decides whether delete frees it. calculateAddresses passes a GeocodingRequest to the native
 * side and wraps the returned result list. The protected constructor links the native object back
 * to this Java object, so native code can call a Java subclass's calculateAddresses.
 * swigCreatePolymorphicInstance maps a raw pointer back to a Java object.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * An interface for geocoding request.
 */
public class GeocodingService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public GeocodingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Runs the native delete at most once, and only when owned; the pointer is zeroed either way, so
   * later calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeocodingServiceModuleJNI.delete_GeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("unused")
  protected void swigDirectorDisconnect() {
    // Ownership is cleared first, so delete only zeroes the pointer and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    GeocodingServiceModuleJNI.GeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GeocodingServiceModuleJNI.GeocodingService_change_ownership(this, swigCPtr, true);
  }

  public static GeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // If the native object is linked to a Java object, that same object is returned rather than a
    // new wrapper.
    Object obj = GeocodingServiceModuleJNI.GeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (GeocodingService)obj;
    }
    String className = GeocodingServiceModuleJNI.GeocodingService_swigGetClassName(cPtr, null);
    Class<?> swigClass;
    Constructor<?> swigConstructor;
    GeocodingService instance = null;
    try {
      // The native class name picks the wrapper: for OSMOfflineGeocodingService this loads
      // com.rallevia.geocoding.OSMOfflineGeocodingService and calls its (long, boolean)
      // constructor. On any failure the error is logged and null is returned.
      swigClass = Class.forName("com.rallevia.geocoding." + className);
      swigConstructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      instance = (GeocodingService)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
    }
    return instance;
  }

  /**
   * Calculate the geocoding results for given request.
   * @return The geocoding results.
   * @throws java.io.IOException on I/O error
   */
  public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
    return new GeocodingResultVector(GeocodingServiceModuleJNI.GeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true);
  }

  protected GeocodingService() {
    this(GeocodingServiceModuleJNI.new_GeocodingService(), true);
    GeocodingServiceModuleJNI.GeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public long swigGetRawPtr() {
    return GeocodingServiceModuleJNI.GeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return GeocodingServiceModuleJNI.GeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return GeocodingServiceModuleJNI.GeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
