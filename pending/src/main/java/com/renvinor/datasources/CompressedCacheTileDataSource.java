/*
 * Wraps a native cache data source that stores tiles from another data source in compressed form.
 * It follows the same pointer-and-ownership scheme as its base cache class: its own typed pointer,
 * an upcast pointer handed to the base class, and a flag that gates the native delete. Each
 * overridable operation (loadTile, clear, getCapacity, setCapacity) checks the runtime class to
 * pick either the native virtual call or the explicit base implementation. Native code reaches
 * Java overrides through the director link made in the public constructor.
 */
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.utils.Log;

/**
 * Cache data source that uses simple compression to save storage space of cache
 */
public class CompressedCacheTileDataSource extends CacheTileDataSource {
  /**
   * Typed native pointer for this class; it is reset to 0 in delete(). The base class keeps a
   * separately upcast pointer.
   */
  private long swigCPtr;

  public CompressedCacheTileDataSource(long cPtr, boolean cMemoryOwn)
  {
    // The base cache class receives the upcast pointer, so its own native calls work on the
    // base-typed view of the same object.
    super(CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CompressedCacheTileDataSource obj)
  {
    // A null wrapper gives 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * A second call skips the native delete because swigCPtr is already 0. super.delete() then lets
   * each base wrapper clear its own pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CompressedCacheTileDataSourceModuleJNI.delete_CompressedCacheTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Clears ownership first, so this delete() releases only the Java-side pointers and leaves the
   * native object alive.
   */
  protected void swigDirectorDisconnect() {
  swigCMemOwn = false;
  delete();
}

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // With ownership false, this wrapper's delete() or finalize() will not free the native object.
    CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns the Java object already bound to the pointer when there is one. Otherwise it builds a
   * wrapper of the native object's class by reflection, or returns null on a 0 pointer or on
   * failure.
   */
  public static CompressedCacheTileDataSource swigCreatePolymorphicInstance(long swigCPtr, boolean swigCMemOwn) {
    if (swigCPtr == 0) {
      return null;
    }
    Object swigDirectorObject = CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_swigGetDirectorObject(swigCPtr, null);
    if (swigDirectorObject != null) {
      return (CompressedCacheTileDataSource) swigDirectorObject;
    }
    else {
      CompressedCacheTileDataSource result = null;
      String swigClassName = CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_swigGetClassName(swigCPtr, null);
      try 
      {
        // The class must sit in this package and declare a (long, boolean) constructor; otherwise
        // the catch below yields null.
        Class<?> cls = Class.forName("com.renvinor.datasources." + swigClassName);
        Class<?>[] paramTypes = { Long.TYPE, Boolean.TYPE };
        java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor(paramTypes);
        result = (CompressedCacheTileDataSource)ctor.newInstance(swigCPtr, swigCMemOwn);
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
   * @param dataSource Data source that is cached
   */
  public CompressedCacheTileDataSource(TileDataSource dataSource) {
    // The native cache is created around the given source's pointer, and this wrapper owns it
    // (ownership true).
    this(CompressedCacheTileDataSourceModuleJNI.new_CompressedCacheTileDataSource(TileDataSource.getCPtr(dataSource), dataSource), true);
    // Must follow construction, because it needs swigCPtr to register this instance as the target
    // of native virtual calls.
    CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TileData loadTile(MapTile mapTile) {
    // Exact class: the native virtual call. Subclass: the explicit implementation, so a call to
    // super from an override does not re-enter it. A 0 pointer maps to null.
    long cPtr = (getClass() == CompressedCacheTileDataSource.class) ? CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile) : CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_loadTileSwigExplicitCompressedCacheTileDataSource(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public void clear() {
    // The same runtime class check as loadTile decides between the virtual and the explicit native
    // clear.
    if (getClass() == CompressedCacheTileDataSource.class) CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_clear(swigCPtr, this); else CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_clearSwigExplicitCompressedCacheTileDataSource(swigCPtr, this);
  }

  public long getCapacity() {
    // The capacity is read through the same split; the value is whatever the native side reports
    // as a long.
    return (getClass() == CompressedCacheTileDataSource.class) ? CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_getCapacity(swigCPtr, this) : CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_getCapacitySwigExplicitCompressedCacheTileDataSource(swigCPtr, this);
  }

  public void setCapacity(long capacity) {
    // The new capacity is passed unchanged to native code. Any range check happens there.
    if (getClass() == CompressedCacheTileDataSource.class) CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_setCapacity(swigCPtr, this, capacity); else CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_setCapacitySwigExplicitCompressedCacheTileDataSource(swigCPtr, this, capacity);
  }

  public String swigGetClassName() {
    return CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CompressedCacheTileDataSourceModuleJNI.CompressedCacheTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
