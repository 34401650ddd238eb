/*
 * Wraps a native tile source that serves tiles from packages held by a PackageManager.
 * Construction passes the manager's native pointer to native code, then connects this object so
 * native code can call Java overrides of loadTile. Ownership can be handed to or taken back from
 * the native side, and delete frees the native object only while this wrapper owns it.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapTile;
import com.rallevia.datasources.components.TileData;
import com.rallevia.packagemanager.PackageManager;
import com.rallevia.utils.Log;

public class PackageManagerTileDataSource extends TileDataSource {
  private transient long swigCPtr;

  public PackageManagerTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PackageManagerTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Idempotent; the flag is cleared before the native delete so the inherited delete does not free
   * the same object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageManagerTileDataSourceModuleJNI.delete_PackageManagerTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clears the Java flag and reports the change to the native side, so delete and finalize stop
   * freeing the object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public static PackageManagerTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    Object director = PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null)
      return (PackageManagerTileDataSource)director;
    String clsName = PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetClassName(cPtr, null);
    PackageManagerTileDataSource result = null;
    try {
      Class<?> cls = Class.forName("com.rallevia.datasources." + clsName);
      java.lang.reflect.Constructor<?> cns = cls.getDeclaredConstructor(long.class, boolean.class);
      result = (PackageManagerTileDataSource)cns.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + clsName + " error: " + e.getMessage());
    }
    return result;
  }

  /**
   * getCPtr turns a null manager into pointer 0 before the native call; director_connect must
   * follow this(...) because swigCPtr is set there.
   */
  public PackageManagerTileDataSource(PackageManager packageManager) {
    this(PackageManagerTileDataSourceModuleJNI.new_PackageManagerTileDataSource(PackageManager.getCPtr(packageManager), packageManager), true);
    PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public PackageManager getPackageManager() {
    long cPtr = PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_getPackageManager(swigCPtr, this);
    // Returns a new owning wrapper for the manager, or null when native code returns 0.
    return (cPtr == 0) ? null : PackageManager.swigCreatePolymorphicInstance(cPtr, true);
  }

  public TileData loadTile(MapTile mapTile) {
    // Exact-class calls dispatch normally; a subclass uses the explicit base entry point so
    // super.loadTile reaches the native implementation instead of looping back into the override.
    // A 0 result means no tile and gives null.
    long cPtr = (getClass() == PackageManagerTileDataSource.class) ? PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_loadTileSwigExplicitPackageManagerTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public long swigGetRawPtr() {
    return PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
