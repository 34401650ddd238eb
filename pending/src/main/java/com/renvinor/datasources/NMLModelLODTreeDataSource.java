/*
 * Wraps a native LOD tree data source whose address is held as a long, and frees that native
 * object once, when this wrapper owns it. Subclasses keep their own pointer and chain delete
 * upward, so teardown runs from the most derived class down to this one. Wrappers for pointers
 * handed back from native code are built by swigCreatePolymorphicInstance. It reuses an existing
 * Java object or picks the class by the name that native code reports.
 */
package com.renvinor.datasources;

import com.renvinor.projections.Projection;
import com.renvinor.utils.Log;

/**
 * Base class for LOD tree data sources.
*/
public class NMLModelLODTreeDataSource {
  /**
   * Native address, set to zero once delete has run, which turns later delete calls into no-ops.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; protected so subclasses can clear it
   * before their own native delete.
   */
  protected boolean swigCMemOwn;
  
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
  
  /**
   * Synchronized, and the owner flag is cleared before the native delete, so a second call from
   * finalize cannot free the same object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeDataSourceModuleJNI.delete_NMLModelLODTreeDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public static NMLModelLODTreeDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      // A non-null result means a Java object already stands for this native object, so it is
      // returned instead of building a second wrapper.
      NMLModelLODTreeDataSource swigRet = (NMLModelLODTreeDataSource)NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetDirectorObject(cPtr, null);
      if (swigRet != null)
        return swigRet;
      String swigClassName = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetClassName(cPtr, null);
      try {
        @SuppressWarnings("rawtypes")
        Class swigSubclass = Class.forName("com.renvinor.datasources." + swigClassName);
        return (NMLModelLODTreeDataSource)swigSubclass.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE } ).newInstance(new Object[] { cPtr, cMemoryOwn } );
        } catch (Exception swigE) {
          Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + swigE.getMessage());
        }
      return null;
    }
  }
  
  /**
   * Returns the projection in use.
   * @return The projection in use.
  */
  public Projection getProjection() {
    long cPtr = NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_getProjection(swigCPtr, this);
    // Passes true, so the returned Projection wrapper owns the native reference it receives.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeDataSourceModuleJNI.NMLModelLODTreeDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
