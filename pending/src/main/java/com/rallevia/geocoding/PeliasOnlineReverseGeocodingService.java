/*
 * Wraps a native reverse geocoding service in a Java proxy that keeps the native address in
 * swigCPtr and forwards every call through the JNI module. The URL constructor allocates an owned
 * native object and then registers this proxy as its director. calculateAddresses passes the
 * request's native pointer across and wraps the returned pointer in an owning
 * GeocodingResultVector. delete, finalize and the ownership methods all act on the swigCMemOwn
 * flag inherited from ReverseGeocodingService, and that flag decides whether the native object
 * gets freed.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;

public class PeliasOnlineReverseGeocodingService extends ReverseGeocodingService {
  /**
   * Holds its own copy of the native address, separate from the superclass's copy; it is zeroed by
   * delete.
   */
  private transient long swigCPtr;

  public PeliasOnlineReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PeliasOnlineReverseGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only if it is owned, and never twice. The flag is cleared before the
   * native delete and the pointer is zeroed afterwards, so a later finalize after an explicit
   * delete does nothing. super.delete then clears the superclass's pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PeliasOnlineReverseGeocodingServiceModuleJNI.delete_PeliasOnlineReverseGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Ownership is dropped first, so the delete that follows only zeroes the pointers and leaves the
   * native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }
  
  /**
   * A pointer of 0 gives null. A native object that already has a Java director returns that same
   * Java instance. Otherwise the native class name is appended to the package name and that
   * class's (long, boolean) constructor is called reflectively. On failure the error is logged and
   * null is returned.
   */
  public static PeliasOnlineReverseGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object obj = PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (PeliasOnlineReverseGeocodingService)obj;
    }
    String swigClassName = PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.geocoding." + swigClassName;
    PeliasOnlineReverseGeocodingService proxy = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      java.lang.reflect.Constructor<?> constructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      proxy = (PeliasOnlineReverseGeocodingService)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return proxy;
  }
  
  /**
   * The director connection needs swigCPtr, so it must come after this(...).
   */
  public PeliasOnlineReverseGeocodingService(String url) {
    this(PeliasOnlineReverseGeocodingServiceModuleJNI.new_PeliasOnlineReverseGeocodingService(url), true);
    PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public String getLanguage() {
    return PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_getLanguage(swigCPtr, this);
  }

  public void setLanguage(String language) {
    PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_setLanguage(swigCPtr, this, language);
  }

  public String getCustomServiceURL() {
    return PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  public void setCustomServiceURL(String customServiceURL) {
    PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_setCustomServiceURL(swigCPtr, this, customServiceURL);
  }

  /**
   * The exact-class test chooses which native entry point to call. An instance of this exact class
   * uses the plain call, while a Java subclass uses the explicit variant bound to this class's own
   * native implementation. Either way the result vector owns its native memory.
   */
  public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
    return (getClass() == PeliasOnlineReverseGeocodingService.class) ? new GeocodingResultVector(PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true) : new GeocodingResultVector(PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_calculateAddressesSwigExplicitPeliasOnlineReverseGeocodingService(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PeliasOnlineReverseGeocodingServiceModuleJNI.PeliasOnlineReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
