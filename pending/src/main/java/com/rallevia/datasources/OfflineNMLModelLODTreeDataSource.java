/*
 * Subclass wrapper for an LOD tree source opened from a local package path, keeping its own copy
 * of the native pointer alongside the base copy. Construction creates and owns the native object;
 * deletion frees it through the subclass entry point and then lets the base clear its own pointer.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapBounds;
import com.rallevia.utils.Log;

public class OfflineNMLModelLODTreeDataSource extends NMLModelLODTreeDataSource {
  private transient long swigCPtr;

  public OfflineNMLModelLODTreeDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(OfflineNMLModelLODTreeDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Trace for an owned object: this method clears swigCMemOwn and frees it, then super.delete sees
   * the flag false and only zeroes the base pointer, so the object is freed once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        OfflineNMLModelLODTreeDataSourceModuleJNI.delete_OfflineNMLModelLODTreeDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Any reflection failure, including a class name not found in com.rallevia.datasources, is logged
   * and gives null.
   */
  public static OfflineNMLModelLODTreeDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    Object director = OfflineNMLModelLODTreeDataSourceModuleJNI.OfflineNMLModelLODTreeDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null)
      return (OfflineNMLModelLODTreeDataSource)director;
    String clsName = OfflineNMLModelLODTreeDataSourceModuleJNI.OfflineNMLModelLODTreeDataSource_swigGetClassName(cPtr, null);
    OfflineNMLModelLODTreeDataSource result = null;
    try {
      Class<?> cls = Class.forName("com.rallevia.datasources." + clsName);
      java.lang.reflect.Constructor<?> cns = cls.getDeclaredConstructor(long.class, boolean.class);
      result = (OfflineNMLModelLODTreeDataSource)cns.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + clsName + " error: " + e.getMessage());
    }
    return result;
  }

  public OfflineNMLModelLODTreeDataSource(String packagePath) throws java.io.IOException {
    // Declares IOException; unlike the tile data sources, no director connection follows creation.
    this(OfflineNMLModelLODTreeDataSourceModuleJNI.new_OfflineNMLModelLODTreeDataSource(packagePath), true);
  }

  /**
   * Overrides the base extent, calling the subclass entry point with this class's pointer.
   */
  public MapBounds getDataExtent() {
    return new MapBounds(OfflineNMLModelLODTreeDataSourceModuleJNI.OfflineNMLModelLODTreeDataSource_getDataExtent(swigCPtr, this), true);
  }

  public long swigGetRawPtr() {
    return OfflineNMLModelLODTreeDataSourceModuleJNI.OfflineNMLModelLODTreeDataSource_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return OfflineNMLModelLODTreeDataSourceModuleJNI.OfflineNMLModelLODTreeDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return OfflineNMLModelLODTreeDataSourceModuleJNI.OfflineNMLModelLODTreeDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
