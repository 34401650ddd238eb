/*
 * Tile source whose tiles come from native code, with a loadTile that a Java subclass can override
 * and that native code can call back into. The string constructor creates the native object and
 * then connects this Java instance to it, so callbacks reach the Java method. On each loadTile
 * call the code picks the virtual native call or the base-only call, depending on whether the
 * runtime class is a subclass. Ownership can be passed between Java and native code, and delete
 * frees this level before the TileDataSource level.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.utils.Log;

/**
 * A tile data source that retrieves tiles from the online map tiles server. 
*/
public class RenvinorOnlineTileDataSource extends TileDataSource {
  /**
   * Pointer at this class's level; the value given to super is the upcast one, which may differ.
   */
  private long swigCPtr;
  
  public RenvinorOnlineTileDataSource(long cPtr, boolean cMemoryOwn) {
    // The upcast turns the pointer into the base type's form before TileDataSource stores it.
    super(RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(RenvinorOnlineTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * This level's native object is freed and zeroed first, then TileDataSource.delete releases its
   * own pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RenvinorOnlineTileDataSourceModuleJNI.delete_RenvinorOnlineTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Ownership is cleared first, so delete only zeroes the pointers and does not free the native
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * Updates both sides: the Java flag stops delete from freeing, and native code is told the Java
   * object no longer owns it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_change_ownership(this, swigCPtr, true);
  }
  
  public static RenvinorOnlineTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      RenvinorOnlineTileDataSource swigRet = (RenvinorOnlineTileDataSource)RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_swigGetDirectorObject(cPtr, null);
      if (swigRet != null)
        return swigRet;
      String swigClassName = RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_swigGetClassName(cPtr, null);
      try {
        @SuppressWarnings("rawtypes")
        Class swigSubclass = Class.forName("com.renvinor.datasources." + swigClassName);
        return (RenvinorOnlineTileDataSource)swigSubclass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE } ).newInstance(new Object[] { cPtr, cMemoryOwn } );
        } catch (Exception swigE) {
          Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + swigE.getMessage());
        }
      return null;
    }
  }
  
  /**
   * Constructs RenvinorOnlineTileDataSource object from identifier string.
   * @param baseUrl The online map id.
  */
  public RenvinorOnlineTileDataSource(String baseUrl) {
    this(RenvinorOnlineTileDataSourceModuleJNI.new_RenvinorOnlineTileDataSource(baseUrl), true);
    // Must follow the this(...) call because it needs swigCPtr; the final true asks for a weak
    // global reference to this object.
    RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Loads the given tile.
   * @param mapTile The tile to load.
   * @return The tile data that was retrieved. Can return null, if there is no tile at that position.
  */
  public TileData loadTile(MapTile mapTile) {
    // The exact class goes through the normal native call. A subclass uses the explicit variant,
    // so native code runs only this class's version and does not dispatch back to the Java
    // override, which would loop forever when the override calls super.loadTile.
    long cPtr = (getClass() == RenvinorOnlineTileDataSource.class) ? RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_loadTileSwigExplicitRenvinorOnlineTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile); 
    // Zero means no tile at that position and becomes null; otherwise the TileData wrapper owns
    // the returned native data.
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public String swigGetClassName() {
    return RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return RenvinorOnlineTileDataSourceModuleJNI.RenvinorOnlineTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
