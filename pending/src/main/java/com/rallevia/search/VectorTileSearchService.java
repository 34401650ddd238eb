/*
 * Wraps a native tile search built from a tile data source and a vector tile decoder; the
 * constructor creates the native object, owns it and links this Java instance so subclass
 * overrides can be reached. The zoom setters change the native object before findFeatures runs;
 * findFeatures passes a SearchRequest handle across JNI and wraps the returned feature collection.
 * Lifetime follows swigCPtr and swigCMemOwn: delete() or finalize frees the native object only
 * while it is owned.
 */
package com.rallevia.search;

import com.rallevia.datasources.TileDataSource;
import com.rallevia.geometry.VectorTileFeatureCollection;
import com.rallevia.utils.Log;
import com.rallevia.vectortiles.VectorTileDecoder;

public class VectorTileSearchService {
  /**
   * Native address; it is 0 after delete(), which then becomes a no-op.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorTileSearchService(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorTileSearchService obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized; the flag is cleared before the native delete and the pointer zeroed after, so a
   * later finalize cannot free the same object again.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorTileSearchServiceModuleJNI.delete_VectorTileSearchService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clearing ownership first means the native object is kept and only this wrapper's pointer is
   * dropped.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VectorTileSearchServiceModuleJNI.VectorTileSearchService_change_ownership(this, swigCPtr, false);
  }

  /**
   * Marks this wrapper as owner and tells the native side, after which delete() or finalize frees
   * the native object.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VectorTileSearchServiceModuleJNI.VectorTileSearchService_change_ownership(this, swigCPtr, true);
  }

  public static VectorTileSearchService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // Reuses the Java object already linked to this native object, if there is one, so overrides
    // and identity survive; cMemoryOwn then has no effect.
    VectorTileSearchService result = (VectorTileSearchService)VectorTileSearchServiceModuleJNI.VectorTileSearchService_swigGetDirectorObject(cPtr, null);
    if (result != null) {
      return result;
    }
    String sName = VectorTileSearchServiceModuleJNI.VectorTileSearchService_swigGetClassName(cPtr, null);
    try {
      // For example, the native name VectorTileSearchService resolves to
      // com.rallevia.search.VectorTileSearchService, which is built with its (long, boolean)
      // constructor.
      Class<?> oClass = Class.forName("com.rallevia.search." + sName);
      java.lang.reflect.Constructor<?> ctor = oClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (VectorTileSearchService)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      // Any reflection failure is logged and the method returns null instead of throwing.
      Log.error("Carto Mobile SDK: Could not instantiate class: " + sName + " error: " + ex.getMessage());
      result = null;
    }
    return result;
  }

  public VectorTileSearchService(TileDataSource dataSource, VectorTileDecoder tileDecoder) {
    this(VectorTileSearchServiceModuleJNI.new_VectorTileSearchService(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(tileDecoder), tileDecoder), true);
    // This must follow the constructor call above, which sets swigCPtr.
    VectorTileSearchServiceModuleJNI.VectorTileSearchService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TileDataSource getDataSource() {
    long cPtr = VectorTileSearchServiceModuleJNI.VectorTileSearchService_getDataSource(swigCPtr, this);
    // Each call returns a new owning wrapper, or null when the native pointer is 0.
    return (cPtr == 0) ? null : TileDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public VectorTileDecoder getTileDecoder() {
    long cPtr = VectorTileSearchServiceModuleJNI.VectorTileSearchService_getTileDecoder(swigCPtr, this);
    // Like getDataSource, this builds a fresh owning wrapper on every call.
    return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }

  public int getMinZoom() {
    return VectorTileSearchServiceModuleJNI.VectorTileSearchService_getMinZoom(swigCPtr, this);
  }

  /**
   * The value is forwarded unchanged; no range check and no comparison with the maximum happens on
   * this side, so any int reaches the native object.
   */
  public void setMinZoom(int zoom) {
    VectorTileSearchServiceModuleJNI.VectorTileSearchService_setMinZoom(swigCPtr, this, zoom);
  }

  public int getMaxZoom() {
    return VectorTileSearchServiceModuleJNI.VectorTileSearchService_getMaxZoom(swigCPtr, this);
  }

  /**
   * As with setMinZoom, this does no check against the current minimum before forwarding.
   */
  public void setMaxZoom(int zoom) {
    VectorTileSearchServiceModuleJNI.VectorTileSearchService_setMaxZoom(swigCPtr, this, zoom);
  }

  public VectorTileFeatureCollection findFeatures(SearchRequest searchRequest) {
    // The runtime class decides the entry: exact instances call the plain native findFeatures,
    // while subclasses call the explicit variant named after this class.
    long cPtr = (getClass() == VectorTileSearchService.class) ? VectorTileSearchServiceModuleJNI.VectorTileSearchService_findFeatures(swigCPtr, this, SearchRequest.getCPtr(searchRequest), searchRequest) : VectorTileSearchServiceModuleJNI.VectorTileSearchService_findFeaturesSwigExplicitVectorTileSearchService(swigCPtr, this, SearchRequest.getCPtr(searchRequest), searchRequest);
    // A 0 result maps to null; otherwise the collection wrapper owns its native object.
    return (cPtr == 0) ? null : VectorTileFeatureCollection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public long swigGetRawPtr() {
    return VectorTileSearchServiceModuleJNI.VectorTileSearchService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return VectorTileSearchServiceModuleJNI.VectorTileSearchService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorTileSearchServiceModuleJNI.VectorTileSearchService_swigGetDirectorObject(swigCPtr, this);
  }

}
