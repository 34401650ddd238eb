/*
 * Wraps a native offline geocoder that is opened from a database name and searched with
 * GeocodingRequest objects. Autocomplete and language options are held on the native object. Both
 * construction and each search are declared to throw IOException. Pointer shadowing, chained
 * delete and the subclass-aware calculateAddresses follow the same rules as in the other
 * GeocodingService subclasses.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * An offline OSM-based geocoding service.
 */
public class OSMOfflineGeocodingService extends GeocodingService {
  /**
   * Set to the same address as the base class field; this class's JNI calls read this copy.
   */
  private transient long swigCPtr;

  public OSMOfflineGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(OSMOfflineGeocodingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Order matters: this level frees the native object and clears swigCMemOwn, then super.delete
   * finds the flag false and only zeroes the base pointer. Calling delete again finds both
   * pointers zero.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        OSMOfflineGeocodingServiceModuleJNI.delete_OSMOfflineGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @SuppressWarnings("unused")
  protected void swigDirectorDisconnect() {
    // Clearing the flag first means neither level of delete frees the native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_change_ownership(this, swigCPtr, true);
  }

  public static OSMOfflineGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // A zero pointer maps to null without any JNI call.
    if (cPtr == 0) {
      return null;
    }
    // Returns the Java object already linked to this native object, if any.
    Object obj = OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (OSMOfflineGeocodingService)obj;
    }
    String className = OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_swigGetClassName(cPtr, null);
    Class<?> swigClass;
    Constructor<?> swigConstructor;
    OSMOfflineGeocodingService instance = null;
    try {
      // On any failure, such as an unknown name or a missing (long, boolean) constructor, the
      // error is logged and null is returned.
      swigClass = Class.forName("com.rallevia.geocoding." + className);
      swigConstructor = swigClass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      instance = (OSMOfflineGeocodingService)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
    }
    return instance;
  }

  /**
   * Constructs an OSM-based offline geocoding service.
   */
  public OSMOfflineGeocodingService(String databaseName) throws IOException {
    // If the native constructor throws, the exception leaves before director_connect runs and no
    // object is returned to the caller.
    this(OSMOfflineGeocodingServiceModuleJNI.new_OSMOfflineGeocodingService(databaseName), true);
    OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Checks if the autocompletion is enabled.
   * @return True if autocompletion is enabled, false otherwise.
   */
  public boolean isAutocomplete() {
    return OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_isAutocomplete(swigCPtr, this);
  }

  /**
   * Sets the autocompletion enabled.
   * @param enable True if autocompletion should be enabled.
   */
  public void setAutocomplete(boolean enable) {
    OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_setAutocomplete(swigCPtr, this, enable);
  }

  /**
   * Returns the offline search language.
   * @return The language code.
   */
  public String getLanguage() {
    return OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_getLanguage(swigCPtr, this);
  }

  /**
   * Sets the offline search language.
   * @param language The language code.
   */
  public void setLanguage(String language) {
    OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_setLanguage(swigCPtr, this, language);
  }

  public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
    // A Java subclass reaching this method, for example via super, goes through the explicit
    // native variant, which runs this class's native search without dispatching back into the
    // override. The vector owns the returned native list.
    return new GeocodingResultVector((getClass() == OSMOfflineGeocodingService.class) ? OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request) : OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_calculateAddressesSwigExplicitOSMOfflineGeocodingService(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return OSMOfflineGeocodingServiceModuleJNI.OSMOfflineGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
