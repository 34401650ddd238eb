/*
 * Wraps a native reverse geocoding service created from an API key, with language and custom
 * service URL settings forwarded to the native object. It shares the swigCMemOwn flag inherited
 * from ReverseGeocodingService; delete, finalize and the ownership methods use that flag to decide
 * whether the native object is freed. calculateAddresses converts a ReverseGeocodingRequest into
 * an owning GeocodingResultVector.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;

public class TomTomOnlineReverseGeocodingService extends ReverseGeocodingService {
  /**
   * Its own copy of the native address, zeroed by delete.
   */
  private transient long swigCPtr;

  public TomTomOnlineReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TomTomOnlineReverseGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native delete and zeroes the pointer afterwards, so explicit
   * delete followed by finalize frees only once. The superclass pointer is then cleared through
   * super.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomOnlineReverseGeocodingServiceModuleJNI.delete_TomTomOnlineReverseGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Ownership is dropped before delete, so the native object is left in place.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }
  
  /**
   * Returns null for 0, or the Java director if one exists. Otherwise it instantiates the named
   * class in this package reflectively, logging any failure and returning null.
   */
  public static TomTomOnlineReverseGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object obj = TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (TomTomOnlineReverseGeocodingService)obj;
    }
    String swigClassName = TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.geocoding." + swigClassName;
    TomTomOnlineReverseGeocodingService proxy = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      java.lang.reflect.Constructor<?> constructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      proxy = (TomTomOnlineReverseGeocodingService)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return proxy;
  }
  
  public TomTomOnlineReverseGeocodingService(String apiKey) {
    this(TomTomOnlineReverseGeocodingServiceModuleJNI.new_TomTomOnlineReverseGeocodingService(apiKey), true);
    // Because it reads swigCPtr, this director connection must follow this(...).
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public String getLanguage() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getLanguage(swigCPtr, this);
  }

  public void setLanguage(String language) {
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_setLanguage(swigCPtr, this, language);
  }

  public String getCustomServiceURL() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  public void setCustomServiceURL(String customServiceURL) {
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_setCustomServiceURL(swigCPtr, this, customServiceURL);
  }

  public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
    // The exact-class check sends plain instances to the ordinary native call and Java subclasses
    // to the explicit variant bound to this class's own native implementation.
    return (getClass() == TomTomOnlineReverseGeocodingService.class) ? new GeocodingResultVector(TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true) : new GeocodingResultVector(TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_calculateAddressesSwigExplicitTomTomOnlineReverseGeocodingService(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
