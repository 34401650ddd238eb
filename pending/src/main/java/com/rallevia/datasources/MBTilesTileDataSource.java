/*
 * Wraps a native tile source that reads an MBTiles file, holding a raw native pointer and an
 * ownership flag inherited from TileDataSource. Constructors create the native object, then
 * connect this Java object so native code can call back into Java overrides. Tile and extent
 * queries forward to native code, picking the explicit base entry point when a subclass is
 * calling. delete releases native memory once, only while owned, and also runs from finalize when
 * the wrapper is collected.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapTile;
import com.rallevia.core.StringMap;
import com.rallevia.datasources.components.TileData;
import com.rallevia.utils.Log;

public class MBTilesTileDataSource extends TileDataSource {
  /**
   * Own copy of the native pointer, zeroed by delete; 0 means the wrapper is detached.
   */
  private transient long swigCPtr;

  public MBTilesTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MBTilesTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Idempotent: a second call sees swigCPtr 0 and skips freeing; clearing the inherited flag
   * before the native delete keeps super.delete from freeing the same object again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MBTilesTileDataSourceModuleJNI.delete_MBTilesTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Clearing ownership first makes delete only drop the pointer without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public static MBTilesTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    // Returns the Java object already bound to the native one if there is one, so the same
    // instance and its overrides are kept.
    Object director = MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null)
      return (MBTilesTileDataSource)director;
    String clsName = MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetClassName(cPtr, null);
    MBTilesTileDataSource result = null;
    try {
      // Builds com.rallevia.datasources plus the native class name through its (long, boolean)
      // constructor; any failure is logged and null is returned.
      Class<?> cls = Class.forName("com.rallevia.datasources." + clsName);
      java.lang.reflect.Constructor<?> cns = cls.getDeclaredConstructor(long.class, boolean.class);
      result = (MBTilesTileDataSource)cns.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + clsName + " error: " + e.getMessage());
    }
    return result;
  }

  public MBTilesTileDataSource(String filePath) throws java.io.IOException {
    this(MBTilesTileDataSourceModuleJNI.new_MBTilesTileDataSource__SWIG_0(filePath), true);
    // Runs after this(...) has set swigCPtr; the wrapper owns the newly created native object.
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public MBTilesTileDataSource(int minZoom, int maxZoom, String filePath) throws java.io.IOException {
    this(MBTilesTileDataSourceModuleJNI.new_MBTilesTileDataSource__SWIG_1(minZoom, maxZoom, filePath), true);
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public MBTilesTileDataSource(int minZoom, int maxZoom, String filePath, MBTilesScheme scheme) throws java.io.IOException {
    this(MBTilesTileDataSourceModuleJNI.new_MBTilesTileDataSource__SWIG_2(minZoom, maxZoom, filePath, scheme.swigValue()), true);
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public StringMap getMetaData() {
    return new StringMap(MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_getMetaData(swigCPtr, this), true);
  }

  public MapBounds getDataExtent() {
    // A subclass uses the explicit base entry point so that a super call does not dispatch back
    // into its own override.
    return new MapBounds((getClass() == MBTilesTileDataSource.class) ? MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_getDataExtent(swigCPtr, this) : MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_getDataExtentSwigExplicitMBTilesTileDataSource(swigCPtr, this), true);
  }

  public TileData loadTile(MapTile mapTile) {
    long cPtr = (getClass() == MBTilesTileDataSource.class) ? MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_loadTileSwigExplicitMBTilesTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public long swigGetRawPtr() {
    return MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
