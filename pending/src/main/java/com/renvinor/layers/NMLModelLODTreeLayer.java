/*
 * Java wrapper over a native layer that shows NML models through a LOD tree data source. Like the
 * other subclasses, it stores its own address and gives Layer the converted one from
 * SWIGSmartPtrUpcast. Memory limit, LOD resolution factor, data-source access and update status
 * forward to NMLModelLODTreeLayerModuleJNI. delete frees this class's handle when owned and then
 * always runs Layer.delete.
 */
package com.renvinor.layers;

import com.renvinor.datasources.NMLModelLODTreeDataSource;
import com.renvinor.utils.Log;

public class NMLModelLODTreeLayer extends Layer {
  /**
   * Class-specific native address, distinct from the upcast one held in Layer.
   */
  private long swigCPtr;
  
  public NMLModelLODTreeLayer(long cPtr, boolean cMemoryOwn)
  {
    super(NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NMLModelLODTreeLayer obj)
  {
    return obj == null ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
        delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the inherited flag first means Layer.delete then zeroes its address without
        // freeing the layer again.
        swigCMemOwn = false;
        NMLModelLODTreeLayerModuleJNI.delete_NMLModelLODTreeLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public static NMLModelLODTreeLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0)
      return null;
    else {
      // Reuses the Java instance tied to this native layer when one exists; otherwise reflection
      // builds one, and a failure is logged and gives null.
      NMLModelLODTreeLayer ret = (NMLModelLODTreeLayer) NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetDirectorObject(cPtr, null);
      if (ret != null)
        return ret;
      String swigClassName = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetClassName(cPtr, null);
      try {
        Class swigClass = Class.forName("com.renvinor.layers." + swigClassName);
        java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        ret = (NMLModelLODTreeLayer) swigConstructor.newInstance(new Object[] {new Long(cPtr), new Boolean(cMemoryOwn)});
        return ret;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  public NMLModelLODTreeLayer(NMLModelLODTreeDataSource ds)
  {
    // The new native layer is always owned by this wrapper.
    this(NMLModelLODTreeLayerModuleJNI.new_NMLModelLODTreeLayer(NMLModelLODTreeDataSource.getCPtr(ds), ds), true);
  }
  
  public NMLModelLODTreeDataSource getDataSource()
  {
    long cPtr = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getDataSource(swigCPtr, this);
    // A 0 address gives null; otherwise the data source is wrapped as owned.
    return (cPtr == 0) ? null : NMLModelLODTreeDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * The size travels unchanged as a Java long.
   */
  public void setMaxMemorySize(long size)
  {
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setMaxMemorySize(swigCPtr, this, size);
  }
  
  public void setLODResolutionFactor(float factor)
  {
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setLODResolutionFactor(swigCPtr, this, factor);
  }
  
  /**
   * Uses this class's own native entry with its own address instead of Layer's.
   */
  public boolean isUpdateInProgress()
  {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_isUpdateInProgress(swigCPtr, this);
  }
  
  public String swigGetClassName()
  {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetDirectorObject(swigCPtr, this);
  }
  
}
