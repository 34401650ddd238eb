/*
 * Wraps a native online forward geocoder built from an API key, with autocomplete, language and
 * custom URL settings read and written on the native object. It keeps its own copy of the native
 * pointer beside the one in GeocodingService. delete clears this class's pointer first and then
 * hands off to the base class. calculateAddresses picks a virtual or a direct native call,
 * depending on whether the object is exactly this class or a Java subclass.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * An online geocoding service using MapBox geocoding API
 */
public class MapBoxOnlineGeocodingService extends GeocodingService {
  /**
   * Holds the same address given to the super constructor; the base field is private, so this
   * class keeps its own copy for its JNI calls.
   */
  private transient long swigCPtr;

  public MapBoxOnlineGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapBoxOnlineGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Example: for an owned object this frees the native side and clears the inherited swigCMemOwn
   * flag. super.delete then sees false and only zeroes its pointer, so the native object is
   * deleted once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapBoxOnlineGeocodingServiceModuleJNI.delete_MapBoxOnlineGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @SuppressWarnings("unused")
  protected void swigDirectorDisconnect() {
    // With the inherited flag cleared, neither this delete nor the base one frees the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_change_ownership(this, swigCPtr, true);
  }

  public static MapBoxOnlineGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // Returns the linked Java object if there is one, instead of building a second wrapper around
    // the same pointer.
    Object obj = MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (MapBoxOnlineGeocodingService)obj;
    }
    String className = MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_swigGetClassName(cPtr, null);
    Class<?> swigClass;
    Constructor<?> swigConstructor;
    MapBoxOnlineGeocodingService instance = null;
    try {
      swigClass = Class.forName("com.rallevia.geocoding." + className);
      swigConstructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      // The loaded class must have a (long, boolean) constructor and be this class or a subclass.
      // Otherwise the lookup or cast throws, the error is logged and null is returned.
      instance = (MapBoxOnlineGeocodingService)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
    }
    return instance;
  }

  /**
   * Constructs a MapBox online geocoding service.
   */
  public MapBoxOnlineGeocodingService(String apiKey) {
    this(MapBoxOnlineGeocodingServiceModuleJNI.new_MapBoxOnlineGeocodingService(apiKey), true);
    // Must come after this(...), because it passes the swigCPtr and swigCMemOwn values that call
    // has just set.
    MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Checks if the autocompletion is enabled.
   * @return True if autocompletion is enabled, false otherwise.
   */
  public boolean isAutocomplete() {
    return MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_isAutocomplete(swigCPtr, this);
  }

  /**
   * Sets the autocompletion enabled.
   * @param enable True if autocompletion should be enabled.
   */
  public void setAutocomplete(boolean enable) {
    MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_setAutocomplete(swigCPtr, this, enable);
  }

  /**
   * Returns the network request language.
   * @return The language code.
   */
  public String getLanguage() {
    return MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_getLanguage(swigCPtr, this);
  }

  /**
   * Sets the network request language.
   * @param language The language code.
   */
  public void setLanguage(String language) {
    MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_setLanguage(swigCPtr, this, language);
  }

  /**
   * Get custom service URL
   * @return The current service URL (if set)
   */
  public String getCustomServiceURL() {
    return MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  /**
   * Set custom service URL
   * @param url The new service URL
   */
  public void setCustomServiceURL(String url) {
    MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_setCustomServiceURL(swigCPtr, this, url);
  }

  public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
    // Exactly this class uses the ordinary native call. A Java subclass gets the explicit variant,
    // which runs this class's native implementation directly, so a super.calculateAddresses call
    // does not dispatch back into the subclass override. The result vector is created as the owner
    // of its native list.
    return new GeocodingResultVector((getClass() == MapBoxOnlineGeocodingService.class) ? MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request) : MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_calculateAddressesSwigExplicitMapBoxOnlineGeocodingService(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MapBoxOnlineGeocodingServiceModuleJNI.MapBoxOnlineGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
