/*
 * Tile source that reads tiles through a PackageManager on the native side and lets a Java
 * subclass override loadTile. The manager constructor builds the native object, then connects this
 * instance so that native calls to loadTile and notifyTilesChanged reach Java. loadTile picks its
 * native entry by checking whether the runtime class is exactly this one. Ownership flags are kept
 * in step with native code, and delete tears down this level before TileDataSource.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.packagemanager.PackageManager;
import com.renvinor.utils.Log;

/**
 * A tile data source that retrieves tiles from packages(offline) 
 * residing in the package manager(for advanced use only).
*/
public class PackageManagerTileDataSource extends TileDataSource {
  /**
   * This class's own native pointer, separate from the upcast one held by the base.
   */
  private long swigCPtr;
  
  public PackageManagerTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(PackageManagerTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * A second call does little: the pointer is already zero, so only super.delete runs again.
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
  
  /**
   * Ownership is cleared first, so delete only zeroes the pointers and leaves the native object
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_change_ownership(this, swigCPtr, false);
  }
  
  /**
   * Makes this wrapper responsible for freeing the native object in delete, and tells native code
   * the same.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_change_ownership(this, swigCPtr, true);
  }
  
  public static PackageManagerTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      PackageManagerTileDataSource swigRet = (PackageManagerTileDataSource)PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetDirectorObject(cPtr, null);
      if (swigRet != null)
        return swigRet;
      String swigClassName = PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetClassName(cPtr, null);
      try {
        @SuppressWarnings("rawtypes")
        Class swigSubclass = Class.forName("com.renvinor.datasources." + swigClassName);
        // For example, a reported name of PackageManagerTileDataSource loads
        // com.renvinor.datasources.PackageManagerTileDataSource and calls its (long, boolean)
        // constructor with the given pointer and flag.
        return (PackageManagerTileDataSource)swigSubclass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE } ).newInstance(new Object[] { cPtr, cMemoryOwn } );
        } catch (Exception swigE) {
          Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + swigE.getMessage());
        }
      return null;
    }
  }
  
  /**
   * Constructs a PackageManagerTileDataSource object.
   * @param manager The package manager containing the offline packages.
  */
  public PackageManagerTileDataSource(PackageManager manager) {
    // PackageManager.getCPtr gives zero for a null manager; the new native object is owned by this
    // wrapper.
    this(PackageManagerTileDataSourceModuleJNI.new_PackageManagerTileDataSource(PackageManager.getCPtr(manager), manager), true);
    // The connection needs swigCPtr, so it can only happen after this(...) has stored it.
    PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Loads the given tile.
   * @param mapTile The tile to load.
   * @return The tile data obtained. Can return null, if there is no tile at that position.
  */
  public TileData loadTile(MapTile mapTile) {
    // A subclass instance takes the explicit path, which runs this class's native loadTile without
    // virtual dispatch, so a Java override that calls super.loadTile does not recurse.
    long cPtr = (getClass() == PackageManagerTileDataSource.class) ? PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_loadTileSwigExplicitPackageManagerTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile); 
    // Null when native code returns no tile; otherwise the wrapper owns the returned data.
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public String swigGetClassName() {
    return PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PackageManagerTileDataSourceModuleJNI.PackageManagerTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
