/*
 * Wraps a native forward geocoding service created from an API key, with autocomplete, language
 * and custom service URL settings stored on the native side. The proxy keeps its own pointer copy
 * but shares the swigCMemOwn flag inherited from GeocodingService, which decides whether delete
 * frees the native object. calculateAddresses takes a GeocodingRequest and returns an owning
 * GeocodingResultVector.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;

public class TomTomOnlineGeocodingService extends GeocodingService {
  /**
   * Zeroed by delete, after which native calls get a null pointer.
   */
  private transient long swigCPtr;

  public TomTomOnlineGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TomTomOnlineGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object at most once, and only if it is owned. Clearing the flag first and
   * zeroing the pointer afterwards makes a later finalize a no-op. super.delete then resets the
   * superclass copy.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomOnlineGeocodingServiceModuleJNI.delete_TomTomOnlineGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Dropping ownership first means only the pointers are cleared and the native object survives.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_change_ownership(this, swigCPtr, true);
  }
  
  /**
   * Returns null for a 0 pointer and the existing Java director if there is one. Otherwise it
   * reflectively calls the (long, boolean) constructor of the class named by the native side. Any
   * failure is logged and null is returned.
   */
  public static TomTomOnlineGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object obj = TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (TomTomOnlineGeocodingService)obj;
    }
    String swigClassName = TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.geocoding." + swigClassName;
    TomTomOnlineGeocodingService proxy = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      java.lang.reflect.Constructor<?> constructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      proxy = (TomTomOnlineGeocodingService)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return proxy;
  }
  
  public TomTomOnlineGeocodingService(String apiKey) {
    this(TomTomOnlineGeocodingServiceModuleJNI.new_TomTomOnlineGeocodingService(apiKey), true);
    // This call needs swigCPtr set, so it comes after this(...). The native object starts out
    // owned.
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public boolean isAutocomplete() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_isAutocomplete(swigCPtr, this);
  }

  public void setAutocomplete(boolean autocomplete) {
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setAutocomplete(swigCPtr, this, autocomplete);
  }

  public String getLanguage() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getLanguage(swigCPtr, this);
  }

  public void setLanguage(String language) {
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setLanguage(swigCPtr, this, language);
  }

  public String getCustomServiceURL() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  public void setCustomServiceURL(String customServiceURL) {
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setCustomServiceURL(swigCPtr, this, customServiceURL);
  }

  public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
    // An instance of exactly this class goes through the plain native call. A Java subclass goes
    // through the explicit variant that runs this class's native implementation.
    return (getClass() == TomTomOnlineGeocodingService.class) ? new GeocodingResultVector(TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true) : new GeocodingResultVector(TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_calculateAddressesSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
