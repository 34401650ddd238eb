/*
 * Subclass wrapper for an LOD tree source addressed by a tree URL string, with the same pointer
 * and ownership handling as its siblings. It adds no queries of its own, so extent and projection
 * come from the base class using the same pointer value.
 */
package com.rallevia.datasources;

import com.rallevia.utils.Log;

public class OnlineNMLModelLODTreeDataSource extends NMLModelLODTreeDataSource {
  /**
   * Duplicates the base pointer so this class's native calls need no accessor; delete zeroes both
   * copies.
   */
  private transient long swigCPtr;

  public OnlineNMLModelLODTreeDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(OnlineNMLModelLODTreeDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees through this class's entry point first and clears the shared flag, so super.delete only
   * zeroes the base pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        OnlineNMLModelLODTreeDataSourceModuleJNI.delete_OnlineNMLModelLODTreeDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * A zero pointer gives null, a bound Java object is returned as is, otherwise a reflective build
   * that yields null if it fails.
   */
  public static OnlineNMLModelLODTreeDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    Object director = OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null)
      return (OnlineNMLModelLODTreeDataSource)director;
    String clsName = OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetClassName(cPtr, null);
    OnlineNMLModelLODTreeDataSource result = null;
    try {
      Class<?> cls = Class.forName("com.rallevia.datasources." + clsName);
      java.lang.reflect.Constructor<?> cns = cls.getDeclaredConstructor(long.class, boolean.class);
      result = (OnlineNMLModelLODTreeDataSource)cns.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + clsName + " error: " + e.getMessage());
    }
    return result;
  }

  public OnlineNMLModelLODTreeDataSource(String treeURL) {
    // The wrapper owns the new native object; unlike the offline variant, no IOException is
    // declared.
    this(OnlineNMLModelLODTreeDataSourceModuleJNI.new_OnlineNMLModelLODTreeDataSource(treeURL), true);
  }

  public long swigGetRawPtr() {
    return OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
