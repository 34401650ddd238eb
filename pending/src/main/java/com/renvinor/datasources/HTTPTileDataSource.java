/*
 * Wraps a native tile data source that downloads raster tiles over HTTP, using a zoom range and a
 * URL template. It keeps its own typed native pointer, passes an upcast pointer to the base class,
 * and frees the native object in delete() only while it owns it. The URL template and custom
 * headers are read and written through native calls. loadTile and buildTileUrl choose between the
 * native virtual call and the explicit base implementation by runtime class. Because of this, a
 * Java subclass can override buildTileUrl, and native code reaches that override through the
 * director link made in the public constructor.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.StringMap;

/**
 * Tile data source for downloading raster tiles over HTTP.
 */
public class HTTPTileDataSource extends TileDataSource {
  /**
   * Typed native pointer, set to 0 by delete(). The base class holds the separately upcast
   * pointer.
   */
  private long swigCPtr;

  public HTTPTileDataSource(long cPtr, boolean cMemoryOwn)
  {
    // The upcast gives the base class a pointer of its own type for the same native object.
    super(HTTPTileDataSourceModuleJNI.HTTPTileDataSource_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(HTTPTileDataSource obj)
  {
    // Returns 0 for a null wrapper.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Idempotent: after the first call swigCPtr is 0, so later calls only reach super.delete().
   * Ownership is cleared before the native delete, so the object is freed once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        HTTPTileDataSourceModuleJNI.delete_HTTPTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Drops ownership before delete(), so the native object is not freed here.
   */
  protected void swigDirectorDisconnect() {
  swigCMemOwn = false;
  delete();
}

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_change_ownership(this, swigCPtr, true);
  }

  /**
   * Maps a native pointer to a Java object. It returns null for 0, returns the bound director
   * object if there is one, and otherwise builds a wrapper of the native class via its (long,
   * boolean) constructor.
   */
  public static HTTPTileDataSource swigCreatePolymorphicInstance(long swigCPtr, boolean swigCMemOwn) {
    if (swigCPtr == 0) {
      return null;
    }
    Object swigDirectorObject = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetDirectorObject(swigCPtr, null);
    if (swigDirectorObject != null) {
      return (HTTPTileDataSource) swigDirectorObject;
    }
    else {
      HTTPTileDataSource result = null;
      String swigClassName = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetClassName(swigCPtr, null);
      try 
      {
        // The name reported by native code is looked up in this package; any lookup, constructor
        // or cast failure is logged and returns null.
        Class<?> cls = Class.forName("com.renvinor.datasources." + swigClassName);
        Class<?>[] paramTypes = { Long.TYPE, Boolean.TYPE };
        java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor(paramTypes);
        result = (HTTPTileDataSource)ctor.newInstance(swigCPtr, swigCMemOwn);
      }
      catch (Exception ex) 
      {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
        return null;
      }
      return result;
    }
  }

  /**
   * Constructor. 
   * @param minZoom Minimum zoom level for which tiles are downloaded.
   * @param maxZoom Maximum zoom level for which tiles are downloaded.
   * @param urlTemplate URL template for building the actual tile URLs.
   */
  public HTTPTileDataSource(int minZoom, int maxZoom, String urlTemplate) {
    // The zoom bounds and template go straight to native code, and this wrapper takes ownership of
    // the new object.
    this(HTTPTileDataSourceModuleJNI.new_HTTPTileDataSource(minZoom, maxZoom, urlTemplate), true);
    // Registers this instance with the native object so that native calls to loadTile and
    // buildTileUrl reach Java overrides.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Retrieves the URL template used to fetch tiles.
   * @return The URL template used for fetching tiles.
   */
  public String getBaseURL() {
    // Returns the template as stored on the native side.
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_getBaseURL(swigCPtr, this);
  }

  /**
   * Sets the URL template for fetching tiles.
   * @param baseURL The URL template used for fetching tiles.
   */
  public void setBaseURL(String baseURL) {
    // Replaces the template on the native object; tile URLs built after this call use the new
    // template.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setBaseURL(swigCPtr, this, baseURL);
  }

  /**
   * Returns the custom HTTP headers used for fetching tiles.
   * @return All the custom HTTP headers.
   */
  public StringMap getHTTPHeaders() {
    // The returned map is a new wrapper that owns its native copy, so it can be changed without
    // touching the headers stored here. Changes take effect only when passed back through
    // setHTTPHeaders.
    return new StringMap(HTTPTileDataSourceModuleJNI.HTTPTileDataSource_getHTTPHeaders(swigCPtr, this), true);
  }

  /**
   * Sets custom HTTP headers for fetching tiles.
   * @param headers All the custom HTTP headers.
   */
  public void setHTTPHeaders(StringMap headers) {
    // The map's native pointer is passed together with the wrapper, and the native side then holds
    // these headers.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setHTTPHeaders(swigCPtr, this, StringMap.getCPtr(headers), headers);
  }

  public TileData loadTile(MapTile mapTile) {
    // Exact class: the native virtual call. Subclass: the explicit base version, so a call to
    // super from an override does not recurse. A 0 pointer becomes null; otherwise the TileData
    // owns the native result.
    long cPtr = (getClass() == HTTPTileDataSource.class) ? HTTPTileDataSourceModuleJNI.HTTPTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : HTTPTileDataSourceModuleJNI.HTTPTileDataSource_loadTileSwigExplicitHTTPTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  protected String buildTileUrl(MapTile mapTile) {
    // The same split as loadTile: a subclass calling super.buildTileUrl gets the native
    // template-based URL, and its own override stays reachable from native code through the
    // director.
    return (getClass() == HTTPTileDataSource.class) ? HTTPTileDataSourceModuleJNI.HTTPTileDataSource_buildTileUrl(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : HTTPTileDataSourceModuleJNI.HTTPTileDataSource_buildTileUrlSwigExplicitHTTPTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile);
  }

  public String swigGetClassName() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
