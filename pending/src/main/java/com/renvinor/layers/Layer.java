/*
 * Base Java wrapper for native map layers. Priority, visibility, visible zoom range, update and
 * refresh all forward to LayerModuleJNI using swigCPtr. Subclasses pass an already upcast address
 * to its constructor. Equality and hashing are based on the native address, so two wrappers of the
 * same native layer count as equal.
 */
package com.renvinor.layers;

import com.renvinor.core.MapRange;
import com.renvinor.renderers.components.CullState;
import com.renvinor.utils.Log;

public class Layer {
  private long swigCPtr;
  
  protected boolean swigCMemOwn;
  
  public Layer(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Layer obj)
  {
    return obj == null ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
        delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayerModuleJNI.delete_Layer(swigCPtr);
      }
      // The address is zeroed even when the layer was not owned, so the wrapper can no longer
      // reach it.
      swigCPtr = 0;
    }
  }
  
  public static Layer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0)
      return null;
    else {
      // Returns the Java instance already tied to the native layer when there is one, keeping its
      // identity.
      Layer ret = (Layer) LayerModuleJNI.Layer_swigGetDirectorObject(cPtr, null);
      if (ret != null)
        return ret;
      String swigClassName = LayerModuleJNI.Layer_swigGetClassName(cPtr, null);
      try {
        Class swigClass = Class.forName("com.renvinor.layers." + swigClassName);
        java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        // Builds the subclass named by the native class name; any failure is logged and gives
        // null.
        ret = (Layer) swigConstructor.newInstance(new Object[] {new Long(cPtr), new Boolean(cMemoryOwn)});
        return ret;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Layer)
      equal = (((Layer)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    // Keeps only the low 32 bits of the address; equal wrappers always hash alike.
    return (int)swigCPtr;
  }
  
  public int getPriority()
  {
    return LayerModuleJNI.Layer_getPriority(swigCPtr, this);
  }
  
  public void setPriority(int priority)
  {
    LayerModuleJNI.Layer_setPriority(swigCPtr, this, priority);
  }
  
  public boolean isVisible()
  {
    return LayerModuleJNI.Layer_isVisible(swigCPtr, this);
  }
  
  public void setVisible(boolean visible)
  {
    LayerModuleJNI.Layer_setVisible(swigCPtr, this, visible);
  }
  
  public MapRange getVisibleZoomRange()
  {
    // Each call wraps a fresh native range, owned by the returned object.
    return new MapRange(LayerModuleJNI.Layer_getVisibleZoomRange(swigCPtr, this), true);
  }
  
  public void setVisibleZoomRange(MapRange zoomRange)
  {
    // A null range is passed as address 0.
    LayerModuleJNI.Layer_setVisibleZoomRange(swigCPtr, this, MapRange.getCPtr(zoomRange), zoomRange);
  }
  
  public boolean isUpdateInProgress()
  {
    return LayerModuleJNI.Layer_isUpdateInProgress(swigCPtr, this);
  }
  
  public void update(CullState cullState)
  {
    LayerModuleJNI.Layer_update(swigCPtr, this, CullState.getCPtr(cullState), cullState);
  }
  
  public void refresh()
  {
    LayerModuleJNI.Layer_refresh(swigCPtr, this);
  }
  
  public String swigGetClassName()
  {
    return LayerModuleJNI.Layer_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return LayerModuleJNI.Layer_swigGetDirectorObject(swigCPtr, this);
  }
  
}
