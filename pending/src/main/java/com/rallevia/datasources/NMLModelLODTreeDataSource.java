/*
 * Base wrapper over a native NML model LOD tree source, holding the native pointer and an
 * ownership flag that subclasses share. It returns the data extent and projection as new Java
 * wrappers and frees the native object through delete, either explicitly or from finalize. Unlike
 * the tile data sources, it has no callback connection to Java overrides.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapBounds;
import com.rallevia.projections.Projection;
import com.rallevia.utils.Log;

public class NMLModelLODTreeDataSource {
  private transient long swigCPtr;
  /**
   * Protected so subclass delete methods can clear it before this delete runs, preventing a second
   * native free.
   */
  protected transient boolean swigCMemOwn;

  public NMLModelLODTreeDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeDataSourceModuleJNI.delete_NMLModelLODTreeDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null for pointer 0, an existing bound Java object if any, else a reflectively built
   * wrapper, or null when that build fails.
   */
  public static NMLModelLODTreeDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    Object director = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null)
      return (NMLModelLODTreeDataSource)director;
    String clsName = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetClassName(cPtr, null);
    NMLModelLODTreeDataSource result = null;
    try {
      Class<?> cls = Class.forName("com.rallevia.datasources." + clsName);
      java.lang.reflect.Constructor<?> cns = cls.getDeclaredConstructor(long.class, boolean.class);
      result = (NMLModelLODTreeDataSource)cns.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + clsName + " error: " + e.getMessage());
    }
    return result;
  }

  public MapBounds getDataExtent() {
    return new MapBounds(NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_getDataExtent(swigCPtr, this), true);
  }

  public Projection getProjection() {
    long cPtr = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_getProjection(swigCPtr, this);
    // A 0 pointer gives null; otherwise the new wrapper takes ownership of the returned
    // projection.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public long swigGetRawPtr() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
