/*
 * Wraps a native data source that combines two other tile data sources under an int operator. The
 * object keeps its own native pointer, while the base class holds an upcast pointer. delete()
 * frees the native object only while this wrapper owns it. loadTile chooses between the native
 * virtual call and the explicit base implementation, depending on whether the runtime class is
 * exactly this one. swigCreatePolymorphicInstance maps a raw native pointer back to an existing
 * Java object, or to a new wrapper of the matching subclass.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.utils.Log;

/**
 * Combine functionality of data source for filtering, caching etc.
 */
public class CombinedTileDataSource extends TileDataSource {
  /**
   * Native pointer typed as this class; it becomes 0 after delete(). The base class receives the
   * upcast pointer instead, so the two values may differ.
   */
  private long swigCPtr;

  public CombinedTileDataSource(long cPtr, boolean cMemoryOwn)
  {
    // The upcast converts the pointer to the base-type form that the TileDataSource part of this
    // wrapper works with.
    super(CombinedTileDataSourceModuleJNI.CombinedTileDataSource_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CombinedTileDataSource obj)
  {
    // A null wrapper maps to 0, the native null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Repeated calls are harmless: once swigCPtr is 0, only super.delete() runs. Ownership is
   * cleared before the native delete, so the native object is freed at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CombinedTileDataSourceModuleJNI.delete_CombinedTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Ownership is dropped first, so the following delete() only zeroes the pointers and does not
   * free the native object.
   */
  protected void swigDirectorDisconnect() {
  swigCMemOwn = false;
  delete();
}

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    CombinedTileDataSourceModuleJNI.CombinedTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    CombinedTileDataSourceModuleJNI.CombinedTileDataSource_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns null for a 0 pointer. Otherwise it returns either the Java object already bound to the
   * native object or a reflectively built wrapper.
   */
  public static CombinedTileDataSource swigCreatePolymorphicInstance(long swigCPtr, boolean swigCMemOwn) {
    if (swigCPtr == 0) {
      return null;
    }
    // Reusing an existing director object keeps a single Java instance per native object, which
    // preserves any Java subclass state.
    Object swigDirectorObject = CombinedTileDataSourceModuleJNI.CombinedTileDataSource_swigGetDirectorObject(swigCPtr, null);
    if (swigDirectorObject != null) {
      return (CombinedTileDataSource) swigDirectorObject;
    }
    else {
      CombinedTileDataSource result = null;
      String swigClassName = CombinedTileDataSourceModuleJNI.CombinedTileDataSource_swigGetClassName(swigCPtr, null);
      try 
      {
        // The native class name is resolved inside this package. For example, "HTTPTileDataSource"
        // becomes com.renvinor.datasources.HTTPTileDataSource, and that class must have a (long,
        // boolean) constructor.
        Class<?> cls = Class.forName("com.renvinor.datasources." + swigClassName);
        Class<?>[] paramTypes = { Long.TYPE, Boolean.TYPE };
        java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor(paramTypes);
        result = (CombinedTileDataSource)ctor.newInstance(swigCPtr, swigCMemOwn);
      }
      catch (Exception ex) 
      {
        // Any failure (unknown class, missing constructor or a failed cast) is logged and gives
        // null rather than an exception.
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
        return null;
      }
      return result;
    }
  }

  /**
   * Constructor.
   * @param op1 The first data source to combine
   * @param op2 The second data source to combine
   * @param op Operator to apply on data
   */
  public CombinedTileDataSource(TileDataSource op1, TileDataSource op2, int op) {
    this(CombinedTileDataSourceModuleJNI.new_CombinedTileDataSource(TileDataSource.getCPtr(op1), op1, TileDataSource.getCPtr(op2), op2, op), true);
    // Links the new native object to this Java instance, so that native virtual calls come back
    // through the SwigDirector_ callbacks.
    CombinedTileDataSourceModuleJNI.CombinedTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TileData loadTile(MapTile mapTile) {
    // For the exact class, the native virtual call is made. For a subclass, the explicit base
    // version is used, so super.loadTile from an override does not loop back into that override. A
    // 0 result becomes null; otherwise the returned TileData owns the native tile.
    long cPtr = (getClass() == CombinedTileDataSource.class) ? CombinedTileDataSourceModuleJNI.CombinedTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : CombinedTileDataSourceModuleJNI.CombinedTileDataSource_loadTileSwigExplicitCombinedTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public String swigGetClassName() {
    return CombinedTileDataSourceModuleJNI.CombinedTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CombinedTileDataSourceModuleJNI.CombinedTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
