/*
 * Wraps a native online reverse geocoder built from an API key. It takes ReverseGeocodingRequest
 * objects and returns the same GeocodingResultVector type that forward geocoding returns. Language
 * and custom service URL are read and written on the native object. Like the forward services, it
 * shadows the native pointer in its own field and chains delete to ReverseGeocodingService, with
 * ownership tracked in the inherited flag.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * An online reverse geocoding service using Mapbox geocoding API.
 */
public class MapBoxOnlineReverseGeocodingService extends ReverseGeocodingService {
  /**
   * Kept apart from the base class copy; the (long, boolean) constructor sets both to the same
   * address.
   */
  private transient long swigCPtr;

  public MapBoxOnlineReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapBoxOnlineReverseGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so calls from user code and from finalize run one at a time. The flag is cleared
   * before the native delete, so the base delete that follows finds it false.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapBoxOnlineReverseGeocodingServiceModuleJNI.delete_MapBoxOnlineReverseGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @SuppressWarnings("unused")
  protected void swigDirectorDisconnect() {
    // Gives up ownership before delete, so only the Java-side pointers are zeroed.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }

  public static MapBoxOnlineReverseGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A linked Java object is returned as is, so the caller gets the registered object rather than
    // a new wrapper.
    Object obj = MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (MapBoxOnlineReverseGeocodingService)obj;
    }
    String className = MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_swigGetClassName(cPtr, null);
    Class<?> swigClass;
    Constructor<?> swigConstructor;
    MapBoxOnlineReverseGeocodingService instance = null;
    try {
      // Class names are resolved only inside com.rallevia.geocoding. A name that does not load, or
      // a class without a (long, boolean) constructor, leads to a logged error and a null result.
      swigClass = Class.forName("com.rallevia.geocoding." + className);
      swigConstructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      instance = (MapBoxOnlineReverseGeocodingService)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
    }
    return instance;
  }

  /**
   * Constructs a Mapbox reverse geocoding service.
   */
  public MapBoxOnlineReverseGeocodingService(String apiKey) {
    this(MapBoxOnlineReverseGeocodingServiceModuleJNI.new_MapBoxOnlineReverseGeocodingService(apiKey), true);
    // Follows this(...) because it reads the swigCPtr and swigCMemOwn values set there.
    MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Returns the network request language.
   * @return The language code.
   */
  public String getLanguage() {
    return MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_getLanguage(swigCPtr, this);
  }

  /**
   * Sets the network request language.
   * @param language The language code.
   */
  public void setLanguage(String language) {
    MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_setLanguage(swigCPtr, this, language);
  }

  /**
   * Get custom service URL.
   * @return The current service URL (if set)
   */
  public String getCustomServiceURL() {
    return MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  /**
   * Set custom service URL.
   * @param url The new service URL
   */
  public void setCustomServiceURL(String url) {
    MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_setCustomServiceURL(swigCPtr, this, url);
  }

  public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
    // getClass() tells a plain instance from a Java subclass. A subclass calling
    // super.calculateAddresses reaches the explicit native method, which skips virtual dispatch
    // and so does not loop back into the override.
    return new GeocodingResultVector((getClass() == MapBoxOnlineReverseGeocodingService.class) ? MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request) : MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_calculateAddressesSwigExplicitMapBoxOnlineReverseGeocodingService(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MapBoxOnlineReverseGeocodingServiceModuleJNI.MapBoxOnlineReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
