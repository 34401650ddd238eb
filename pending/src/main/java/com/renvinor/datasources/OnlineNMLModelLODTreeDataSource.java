/*
 * Java wrapper for a native LOD tree source built from a projection and a base URL. The public
 * constructor creates the native object and wraps it as owned. The upcast pointer goes to
 * NMLModelLODTreeDataSource, while this class keeps its own. Unlike the tile sources, no director
 * connection is made. delete frees this level and then chains to the base.
 */
package com.renvinor.datasources;

import com.renvinor.projections.Projection;
import com.renvinor.utils.Log;

public class OnlineNMLModelLODTreeDataSource extends NMLModelLODTreeDataSource {
  /**
   * Pointer at this class's level, zero after delete.
   */
  private long swigCPtr;
  
  public OnlineNMLModelLODTreeDataSource(long cPtr, boolean cMemoryOwn) {
    // Converted to the base form before NMLModelLODTreeDataSource stores it.
    super(OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(OnlineNMLModelLODTreeDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native delete, so calls from user code and from finalize free
   * the object only once; super.delete then handles the base pointer.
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
  
  public static OnlineNMLModelLODTreeDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      // An existing Java object is reused first; only when there is none is a wrapper built by
      // reflection from the native class name.
      OnlineNMLModelLODTreeDataSource swigRet = (OnlineNMLModelLODTreeDataSource)OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetDirectorObject(cPtr, null);
      if (swigRet != null)
        return swigRet;
      String swigClassName = OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetClassName(cPtr, null);
      try {
        @SuppressWarnings("rawtypes")
        Class swigSubclass = Class.forName("com.renvinor.datasources." + swigClassName);
        return (OnlineNMLModelLODTreeDataSource)swigSubclass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE } ).newInstance(new Object[] { cPtr, cMemoryOwn } );
        } catch (Exception swigE) {
          Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + swigE.getMessage());
        }
      return null;
    }
  }
  
  /**
   * Data source constructor.
   * @param projection The projection to use.
   * @param baseUrl The base URL of the data source.
  */
  public OnlineNMLModelLODTreeDataSource(Projection projection, String baseUrl) {
    // Projection.getCPtr gives zero for a null projection; the Projection object itself is passed
    // next to its pointer.
    this(OnlineNMLModelLODTreeDataSourceModuleJNI.new_OnlineNMLModelLODTreeDataSource(Projection.getCPtr(projection), projection, baseUrl), true);
  }

  public String swigGetClassName() {
    return OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return OnlineNMLModelLODTreeDataSourceModuleJNI.OnlineNMLModelLODTreeDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
